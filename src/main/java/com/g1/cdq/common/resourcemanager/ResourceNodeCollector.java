package com.g1.cdq.common.resourcemanager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link ResourceConnector.ResourceCollector} that builds
 * lists of accepted files and folders.
 */

class ResourceNodeCollector implements ResourceConnector.ResourceCollector
{

	private ResourceFolder _parent;

	private ResourceConnector _connector;

	private ResourceNodeFilter _filter;

	private List _files;

	private List _folders;

	/**
	 * Constructs an empty collector.
	 */
	public ResourceNodeCollector(ResourceFolder parent,
	  ResourceConnector connector, ResourceNodeFilter filter)
	{
		_parent = parent;
		_connector = connector;
		_filter = filter;
		_files = new ArrayList();
		_folders = new ArrayList();
	}

	/**
	 * Add a ResourceFile if accepted by the filter.
	 */
	public void addFile(String fileName, long lastModified, boolean isStatic,
	  ResourceHandle handle, boolean isEncrypted)
	{
		ResourceFile file = new ResourceFile();

		//	fill static attributes
		file.setName(fileName);
		file.setLastModified(lastModified);
		file.setIsEncrypted(isEncrypted);
		file.setIsStatic(isStatic);

		//	fill dynamic attributes
		file.setHandle(handle);
		file.setConnector(_connector);

		//	establish tree structure
		file.setParent(_parent);
		// The manager is copied from the parent, so every collected node shares its parent's
		// manager. The parent must be non-null.
		file.setManager(_parent.getManager());

		// The node is fully built before the filter sees it, so the filter may test any attribute.
		// Rejected nodes are dropped.
		if (_filter.accept(file))
		{
			_files.add(file);
		}
	}

	/**
	 * Add a ResourceFolder if accepted by the filter.
	 */
	public void addFolder(String folderName, boolean isStatic,
	  ResourceHandle handle)
	{
		ResourceFolder folder = new ResourceFolder();

		//	fill static attributes
		folder.setName(folderName);
		folder.setIsStatic(isStatic);

		//	fill dynamic attributes
		folder.setHandle(handle);
		folder.setConnector(_connector);

		//	establish tree structure
		folder.setParent(_parent);
		folder.setManager(_parent.getManager());

		if (_filter.accept(folder))
		{
			_folders.add(folder);
		}
	}

	/**
	 * Returns the list of collected files.
	 */
	public List getCollectedFiles()
	{
		// Returns the live list, not a copy, so callers see and can change the collector's
		// contents.
		return _files;
	}

	/**
	 * Returns the list of collected folders.
	 */
	public List getCollectedFolders()
	{
		return _folders;
	}

}
