/*
 * Checked exception whose four constructors pass a message, a cause, both or neither unchanged to
 * the matching Exception constructor.
 */
package com.g1.cdq.common.resourcemanager;

/**
 * Checked base of the resource manager's failures.
 */
public class ResourceManagerException extends Exception {

   public ResourceManagerException() {
      super();
   }

   public ResourceManagerException(String msg) {
      super(msg);
   }

   public ResourceManagerException(Throwable cause) {
      super(cause);
   }

   public ResourceManagerException(String msg, Throwable cause) {
      super(msg, cause);
   }
}
