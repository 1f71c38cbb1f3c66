package com.g1.cdq.common.resourcemanager.impl;

import com.g1.cdq.common.resourcemanager.ResourceHandle;

import java.io.File;

/**
 * A ResourceHandle that points to an entry inside a jar {@link File}.
 */

public class JarFileHandle implements ResourceHandle
{

	/**
	 * The Jar File hosting the entry.
	 */
	private File _jarFile;

	/**
	 * The jar entry name.
	 */
	private String _entryName;

	/**
	 * Constructs a handle that wraps the given jar file and entry name.
	 */
	public JarFileHandle(File jarFile, String entryName)
	{
		_jarFile = jarFile;
		_entryName = entryName;
	}

	/**
	 * A getter for the wrapped jar file.
	 */
	public File getJarFile()
	{
		return _jarFile;
	}

	/**
	 * A getter for the jar entry name.
	 */
	public String getEntryName()
	{
		return _entryName;
	}

	/*--- Implementation of ResourceHandle interface -----------------------*/

	/**
	 * @see ResourceHandle#getLocationType
	 */
	public String getLocationType()
	{
		return "JarFile";
	}

	/**
	 * @see ResourceHandle#getLocation
	 */
	public String getLocation()
	{
		// Example: jar "lib/r.jar" with entry "conf/a.xml" gives "lib/r.jar:conf/a.xml".
		return _jarFile.getPath() + ':' + _entryName;
	}

	/**
	 * @see java.lang.Object#hashCode
	 */
	public int hashCode()
	{
		// Summing both hashes matches equals, which needs both the jar file and the entry name to
		// match. Neither field may be null.
		return _jarFile.hashCode() + _entryName.hashCode();
	}

	/**
	 * @see java.lang.Object#equals
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof JarFileHandle))
		{
			return false;
		}
		JarFileHandle rhs = (JarFileHandle)obj;
		return getJarFile().equals(rhs.getJarFile()) &&
		  getEntryName().equals(rhs.getEntryName());
	}

}
