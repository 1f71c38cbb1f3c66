/*
 * A folder node that delegates listing to its manager. It also carries the virtual subfolders
 * attached during configuration, which the manager appends to the connector-found subfolders when
 * listing.
 */
package com.g1.cdq.common.resourcemanager;

import java.util.ArrayList;
import java.util.List;

public final class ResourceFolder extends AbstractResourceNode {

   ResourceFolder() {
      _virtualFolders = new ArrayList();
   }

   public ResourceFile[] listFiles(ResourceNodeFilter filter) throws ResourceManagerException {
      return getManager().listFiles(this, filter);
   }

   public ResourceFolder[] listFolders(ResourceNodeFilter filter) throws ResourceManagerException {
      return getManager().listFolders(this, filter);
   }

   /**
    * Also makes this folder the parent, so paths pass through it; adding the same folder twice
    * lists it twice.
    */
   void addVirtualFolder(ResourceFolder folder) {
      _virtualFolders.add(folder);
      if (folder.getParent() != this) {
         folder.setParent(this);
      }
   }

   List getVirtualFolders() {
      return _virtualFolders;
   }

   public boolean isFile() {
      return false;
   }

   public boolean isFolder() {
      return true;
   }

   private List  _virtualFolders;
}
