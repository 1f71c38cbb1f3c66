package com.g1.cdq.common.resourcemanager;

import java.io.InputStream;

/**
 * Represents the actual mechanism that examines a
 * resource location and creates resource nodes to be added to
 * the resource tree. The particular format that specifies a resource
 * (URI, etc) is determined solely by the resource connector.
 */
public interface ResourceConnector {

  /**
   * Returns the contents of a folder referred to by handle.
   * The contents are returned in a ResourceCollector component
   * that is passed into the method.
   *
   * @param collector The resource collector component that'll collect the folder's contents
   * @param handle The resource handle representing the folder
   * @throws ResourceConnectorException if any errors occur
   */
  public void listFolderContents(ResourceCollector collector, ResourceHandle handle) throws ResourceConnectorException;

  /**
   * Creates an InputStream associated with the resource file represented
   * by handle.
   *
   * @param handle The resource handle representing the resource file to open
   * @return The InputStream associated with the resource file
   * @throws ResourceConnectorException if any errors occur
   */
  public InputStream connectToResourceFile(ResourceHandle handle) throws ResourceConnectorException;

  /**
   * Returns a resource handle representing the resource at the
   * specified location.
   *
   * @param location The location of the resource
   * @return a resource handle representing the resource
   */
  public ResourceHandle getResourceHandle(String location);

  /**
   * Represents a component specifically designed to collect
   * the contents of a resource folder. Resource connector
   * implementations (specifically the listFolderContents() method)
   * should use the methods on this interface to add resource folders
   * and files underneath a resource node.
   */
  public interface ResourceCollector {

    /**
     * Adds a ResourceFile with the specified attributes as a
     * file entry underneath the current parent node.
     *
     * @param name the name of the file
     * @param lastModified the last-modified timestamp of the file, in milliseconds
     * @param isStatic true if the file is a static resource, false otherwise
     * @param handle A resource handle that represents the file
     * @param isEncrypted true if the file is encrypted; false if it's not encrypted
     */
    public void addFile(String name, long lastModified, boolean isStatic, ResourceHandle handle, boolean isEncrypted);

    /**
     * Adds a nested ResourceFolder with the specified attributes
     * as a folder entry.
     *
     * @param name the name of the folder
     * @param isStatic true if the folder is a static resource, false otherwise
     * @param handle A resource handle that represents the folder
     */
    public void addFolder(String name, boolean isStatic, ResourceHandle handle);


    }
}
