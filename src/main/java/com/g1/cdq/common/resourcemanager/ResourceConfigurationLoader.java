package com.g1.cdq.common.resourcemanager;

/**
 * Represents the component in charge of setting up the initial resource tree
 * configuration for a ResourceManager instance.
 */
public interface ResourceConfigurationLoader {

  /**
   * Builds the initial resource tree for a ResourceManager instance. The specific
   * interface to use to build the resource tree is specified by treeBuilder. The
   * instructions necessary to set up the tree as necessary are specific to each
   * ResourceConfigurationLoader implementation; the context must be a resource
   * configuration context, which in turn prescribes how each particular resource
   * tree is to be built (usually as determined by a particular application context).
   *
   * @param treeBuilder the ResourceTreeBuilder that'll do the building
   * @param context the resource configuration context
   */
  public void loadConfiguration(ResourceTreeBuilder treeBuilder, String context);
}
