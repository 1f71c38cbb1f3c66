package com.g1.cdq.common.resourcemanager;

/**
 * Interface that allows configuring the resource tree by using virtual
 * folders.
 */

public interface ResourceTreeBuilder
{

	/**
	 * Starts the definition of a new virtual folder using the given path.
	 */
	void startVirtualFolder(String path);

	/**
	 * Finishes the definition of a virtual folder.
	 */
	void finishVirtualFolder(String path);

	/**
	 * Resolve a sub-folder, taking its path relative to the most recently
	 * defined virtual folder.
	 */
	ResourceFolder resolveVirtualFolderPath(String subPath);

	/**
	 * Explicitly associates a folder with the most recently defined virtual
	 * folder using an explicitly specified resource connector.
	 */
	void bindVirtualFolder(ResourceFolder folder, String path,
	  ResourceConnector connector);

}
