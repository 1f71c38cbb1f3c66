package com.g1.cdq.common.resourcemanager;

/**
 * Represents the component responsible in creating ResourceConfigurationLoader
 * instances.
 */
public interface ResourceConfigurationLoaderFactory {

  /**
   * Creates a new ResourceConfigurationLoader instance.
   *
   * @return a new ResourceConfigurationLoader instance
   */
  public ResourceConfigurationLoader createConfigurationLoader();
}
