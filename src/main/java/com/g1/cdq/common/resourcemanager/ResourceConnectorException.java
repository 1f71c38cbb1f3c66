/*
 * A ResourceManagerException subtype raised by connectors and element resolvers, so handlers for
 * ResourceManagerException also catch it. Each constructor passes its arguments straight to the
 * superclass.
 */
package com.g1.cdq.common.resourcemanager;

public class ResourceConnectorException extends ResourceManagerException {

   public ResourceConnectorException() {
      super();
   }

   public ResourceConnectorException(String msg) {
      super(msg);
   }

   public ResourceConnectorException(Throwable cause) {
      super(cause);
   }

   public ResourceConnectorException(String msg, Throwable cause) {
      super(msg, cause);
   }
}
