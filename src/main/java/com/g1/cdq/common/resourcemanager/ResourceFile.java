package com.g1.cdq.common.resourcemanager;

import java.io.InputStream;

/**
 * Represents a resource file.
 *
 * @see ResourceManager
 */
public final class ResourceFile extends AbstractResourceNode {

   /**
    * Package-private so files are only created inside this package, typically while a folder's
    * contents are collected.
    */
   ResourceFile() {}

   /**
    * Returns the last-modified timestamp (in milliseconds) of the
    * resource file.
    *
    * @return the last-modified timestamp (in milliseconds) of the resource file
    */
   public long getLastModified() {
      return _lastModified;
   }

   /**
    * Returns true if the resource file is encrypted; false if it isn't
    * encrypted. Encrypted files have the decryption handler associated
    * with the ResourceManager framework and will return unencrypted
    * data if opened through the framework.
    *
    * @return true if the resource file is encrypted; false if it isn't encrypted
    */
   public boolean isEncrypted() {
      return _isEncrypted;
   }

   /**
    * Opens the resource file and returns an InputStream associated with
    * the contents of the file.
    *
    * @return the InputStream associated with the resource file
    *
    * @throws ResourceManagerException if any errors occur
    */
   public InputStream openInputStream() throws ResourceManagerException {
      // The manager decrypts encrypted files and registers the returned stream, so the manager's
      // release() closes it if the caller does not.
      return getManager().openInputStream(this);
   }

   void setLastModified(long lastModified) {
      _lastModified = lastModified;
   }

   void setIsEncrypted(boolean isEncrypted) {
      _isEncrypted = isEncrypted;
   }

   /**
    * Fixed per class: files are never folders, so path resolution cannot descend into one.
    */
   public boolean isFile() {
      return true;
   }

   public boolean isFolder() {
      return false;
   }

   private long    _lastModified;
   private boolean _isEncrypted;
}
