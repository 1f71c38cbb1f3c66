package com.g1.cdq.common.resourcemanager;

/**
 * Represents a node within the ResourceManager's node tree.
 * Nodes in the tree always belong to a ResourceManager instance,
 * and form a tree such that each node (except for the root
 * ROOT node) belongs to a ResourceFolder instance.
 *
 * @see ResourceManager
 */
public interface ResourceNode {

  /**
   * Returns the ResourceManager to which this resource node belongs.
   *
   * @return the ResourceManager to which this resource node belongs
   */
  public ResourceManager getManager();

  /**
   * Returns the ResourceFolder to which this resource node belongs. If this resource node is the
   * root ResourceFolder (ROOT), null is returned.
   *
   * @return the ResourceFolder to which this resource node belongs, or null if this resource node
   * is the root resource folder
   */
  public ResourceFolder getParent();

  /**
   * Returns true if this is a static resource item (i.e., its parent
   * hierarchy leads back eventually to the root resource folder).
   * Resources whose parent hierarchy does not lead back to the root
   * resource folder are virtual resources.
   *
   * @return true if this is a static resource item; false otherwise
   */
  public boolean isStatic();

  /**
   * Returns true if this is a ResourceFile instance, and therefore a
   * file; returns false otherwise. Given the nature of this component,
   * if a particular resource node returns false for isFile(), isFolder()
   * will always return true, and vice versa.
   *
   * @return true if this is a ResourceFile instance
   */
  public boolean isFile();

  /**
   * Returns true if this is a ResourceFolder instance, and therefore a
   * folder; returns false otherwise. Given the nature of this component,
   * if a particular resource node returns false for isFolder(), isFile()
   * will always return true, and vice versa.
   *
   * @return true if this is a ResourceFolder instance
   */
  public boolean isFolder();

  /**
   * Returns the name of the resource node. The name can be thought of
   * as the node's most fine-grained name, like the name of a real file
   * in a filesystem. For the root resource folder (ROOT), this is always
   * "ROOT".
   *
   * @return the name of the resource node
   */
  public String getName();

  /**
   * Returns the absolute path of this resource node. The path can be
   * thought as the absolute path to the node, like the absolute path
   * name of a real file in a filesystem (i.e., the slash-separated
   * equivalent of a file's canonical path name). For the root resource
   * folder (ROOT), this is always "/".
   *
   * @return the absolute path of the resource node
   */
  public String getPath();

  /**
   * Returns a resource handle representing the location to the contents
   * of the resource node.
   *
   * @return the resource handle underlying this resource node
   */
  public ResourceHandle getHandle();
}
