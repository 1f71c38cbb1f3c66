package com.g1.cdq.common.resourcemanager.impl;

import com.g1.cdq.common.resourcemanager.ResourceConnector;
import com.g1.cdq.common.resourcemanager.ResourceConnectorException;
import com.g1.cdq.common.resourcemanager.ResourceHandle;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Resource connector that delegates to {@link
 * ClassLoader#getResourceAsStream(String)}.
 * <p>
 * This implementation allows multiple classpath locations to be mapped to
 * virtual locations.
 */

public class ClasspathResourceConnector implements ResourceConnector
{

	/**
	 * The Map that associates virtual locations with resource groups.
	 */
	private Map _groups;

	/**
	 * Constructs an empty connector.
	 */
	public ClasspathResourceConnector()
	{
		_groups = new HashMap();
	}

	/**
	 * Adds a new resource group with the given virtual location.
	 */
	public ResourceGroup addResourceGroup(String groupName)
	{
		ResourceGroup group = new ResourceGroup(groupName);
		// A second group with the same name replaces the first in the map. The earlier group
		// object stays valid for anyone who still holds it.
		_groups.put(groupName, group);
		return group;
	}

	/**
	 * Lists the files of a {@link ResourceGroup}.
	 * @see ResourceConnector#listFolderContents
	 */
	public void listFolderContents(ResourceCollector collector,
	  ResourceHandle folderHandle)
	{

		// The handle must be a ResourceGroup obtained from getResourceHandle. Any other handle
		// type fails with ClassCastException.
		ResourceGroup resourceGroup = (ResourceGroup)folderHandle;

		//	generate a file for each entry in the group
		Iterator entryIterator = resourceGroup.getEntries().iterator();
		while (entryIterator.hasNext())
		{

			ResourceGroupEntry groupEntry =
			  (ResourceGroupEntry)entryIterator.next();

			// Classpath entries carry no timestamp, so last-modified is 0. They are marked static
			// and not encrypted. The entry itself becomes the handle that connectToResourceFile
			// later receives.
			collector.addFile(
			  groupEntry.getVirtualName(),
			  0,
			  true,
			  groupEntry,
			  false);

		}

	}

	/**
	 * Connects to a {@link ResourceGroupEntry}.
	 * @see ResourceConnector#connectToResourceFile
	 */
	public InputStream connectToResourceFile(ResourceHandle fileHandle)
	  throws ResourceConnectorException
	{

		ResourceGroupEntry groupEntry = (ResourceGroupEntry)fileHandle;
		InputStream inputStream =
		  getClass().getClassLoader().
		    getResourceAsStream(groupEntry.getClasspath());

		// ClassLoader.getResourceAsStream returns null rather than throwing when the resource is
		// missing, so null is turned into a connector error here.
		if (inputStream == null)
		{
			throw new ResourceConnectorException(
			  "Can't access classpath resource '" +
			  groupEntry.getClasspath() + "'");
		}

		return inputStream;

	}

	/**
	 * Returns a ResourceHandle pointing to the resource group with the given
	 * location name.
	 * @see ResourceConnector#getResourceHandle
	 */
	public ResourceHandle getResourceHandle(String locationName)
	{
		ResourceGroup resourceGroup = (ResourceGroup)_groups.get(locationName);
		// An unknown location name is treated as a configuration error and reported unchecked, not
		// as ResourceConnectorException.
		if (resourceGroup == null)
		{
			throw new IllegalArgumentException(locationName + " is not a valid "
			  + "Classpath resource group!");
		}
		return resourceGroup;
	}

	/**
	 * Service class that represents a collection of {@link
	 * ResourceGroupEntry}s.
	 */
	public static class ResourceGroup implements ResourceHandle
	{

		/**
		 * The group's name.
		 */
		private String _name;

		/**
		 * A List containing all entries in this resource group.
		 */
		private List _entries;

		/**
		 * Constructs an empty resource group.
		 */
		public ResourceGroup(String name)
		{
			_name = name;
			_entries = new ArrayList();
		}

		/**
		 * Returns the group's name.
		 */
		String getName()
		{
			return _name;
		}

		/**
		 * Adds a new entry to this group.
		 */
		public void addEntry(String classpath, String virtualName)
		{
			// Entries keep insertion order, which is the order in which listFolderContents reports
			// files. Duplicates are not rejected.
			_entries.add(new ResourceGroupEntry(this, classpath, virtualName));
		}

		/**
		 * A getter for the contained entries.
		 */
		List getEntries()
		{
			return _entries;
		}

		/**
		 * @see ResourceHandle#getLocationType
		 */
		public String getLocationType()
		{
			return "Classpath resource group";
		}

		/**
		 * @see ResourceHandle#getLocation
		 */
		public String getLocation()
		{
			return _name;
		}

	}

	/**
	 * Service class that represents a single resource inside a {@link
	 * ResourceGroup}.
	 */
	private static class ResourceGroupEntry implements ResourceHandle
	{

		/**
		 * The group this resource belongs to.
		 */
		private ResourceGroup _group;

		/**
		 * The classpath. 
		 */
		private String _classPath;

		/**
		 * The virtual name the resource will appear in the resource manager as.
		 */
		private String _virtualName;

		/**
		 * Constructs a new group entry.
		 */
		public ResourceGroupEntry(ResourceGroup group, String classPath,
		  String virtualName)
		{
			_group = group;
			_classPath = classPath;
			_virtualName = virtualName;
		}

		/**
		 * A getter for the group this entry belongs to.
		 */
		public ResourceGroup getGroup()
		{
			return _group;
		}

		/**
		 * A getter for the resource classpath.
		 */
		public String getClasspath()
		{
			return _classPath;
		}

		/**
		 * A getter for the virtual name.
		 */
		public String getVirtualName()
		{
			return _virtualName;
		}

		/**
		 * @see ResourceHandle#getLocationType
		 */
		public String getLocationType()
		{
			return "Classpath resource";
		}

		/**
		 * @see ResourceHandle#getLocation
		 */
		public String getLocation()
		{
			return _classPath;
		}

		/**
		 * @see java.lang.Object#hashCode
		 */
		public int hashCode()
		{
			// Hash and equality use only the classpath. Two entries with the same classpath are
			// equal even if they have different groups or virtual names.
			return _classPath.hashCode();
		}

		/**
		 * @see java.lang.Object#equals
		 */
		public boolean equals(Object obj)
		{
			if (!(obj instanceof ResourceGroupEntry))
			{
				return false;
			}
			ResourceGroupEntry rhs = (ResourceGroupEntry)obj;
			return getClasspath().equals(rhs.getClasspath());
		}

	}

}
