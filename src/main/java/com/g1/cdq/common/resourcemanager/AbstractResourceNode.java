/*
 * Holds the state that files and folders share: the owning manager, parent folder, name, static
 * flag, connector and handle. The package-private setters let the manager fill this in while it
 * builds or lists the tree, and the public getters expose it. The path is derived from the parent
 * chain.
 */
package com.g1.cdq.common.resourcemanager;

abstract class AbstractResourceNode implements ResourceNode {

   protected AbstractResourceNode() {}

   public ResourceManager getManager() {
      return _manager;
   }

   public ResourceFolder getParent() {
      return _parent;
   }

   public boolean isStatic() {
      return _isStatic;
   }

   public String getName() {
      return _name;
   }

   /**
    * The path is built from the parent chain and names on the first call, then reused, so it
    * reflects the parent and name set at that moment.
    */
   public String getPath() {
      if (_path == null) {
         _path = PathResolver.generateResourcePath(this);
      }
      return _path;
   }

   public ResourceHandle getHandle() {
      return _handle;
   }

   ResourceConnector getConnector() {
      return _connector;
   }

   void setManager(ResourceManager manager) {
      _manager = manager;
   }

   void setConnector(ResourceConnector connector) {
      _connector = connector;
   }

   void setParent(ResourceFolder folder) {
      _parent = folder;
   }

   void setIsStatic(boolean isStatic) {
      _isStatic = isStatic;
   }

   void setName(String name) {
      _name = name;
   }

   void setHandle(ResourceHandle handle) {
      _handle = handle;
   }

   private ResourceManager _manager;
   private ResourceHandle  _handle;
   private ResourceConnector _connector;
   private ResourceFolder _parent;
   private boolean _isStatic;
   private String _name;
   private String _path;
}
