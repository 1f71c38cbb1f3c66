package com.g1.cdq.common.resourcemanager;

import org.w3c.dom.Element;

/**
 * A component that creates a ResourceConnector based on the
 * contents of an XML element representing a nested resource
 * configuration block
 */
public interface ResourceConnectorFactory {

   /**
    * Builds a connector from one nested resource configuration element.
    */
   public ResourceConnector createConnector(Element configurationElement);
}
