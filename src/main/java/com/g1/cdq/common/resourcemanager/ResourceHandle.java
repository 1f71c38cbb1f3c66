package com.g1.cdq.common.resourcemanager;

/**
 * An opaque locator to a resource within a connector.
 *
 */
public interface ResourceHandle {

   /**
    * Returns the type of the location
    *
    * @return the type of location
    */
   public String getLocationType();

   /**
    * Returns the URI as a String of the resource
    *
    * @return the URI of the resource
    */
   public String getLocation();

   /**
    * Redeclared so equality and hashing are part of the handle contract. Implementations must keep
    * both consistent.
    */
   public int hashCode();

   public boolean equals(Object other);
}
