package com.g1.cdq.common.resourcemanager.impl;

import com.g1.cdq.common.resourcemanager.ResourceHandle;

import java.io.File;

/**
 * A ResourceHandle that points to a {@link File}.
 */

public class FileHandle implements ResourceHandle
{

	/**
	 * The File.
	 */
	private File _file;

	/**
	 * Constructs a handle that wraps the given file.
	 */
	public FileHandle(File file)
	{
		_file = file;
	}

	/**
	 * A getter for the wrapped file.
	 */
	public File getFile()
	{
		return _file;
	}

	/*--- Implementation of ResourceHandle interface -----------------------*/

	/**
	 * @see ResourceHandle#getLocationType
	 */
	public String getLocationType()
	{
		return "File";
	}

	/**
	 * @see ResourceHandle#getLocation
	 */
	public String getLocation()
	{
		return _file.getPath();
	}

	/**
	 * @see java.lang.Object#hashCode
	 */
	public int hashCode()
	{
		// Hash and equality delegate to File, which compares abstract path strings. Two different
		// paths to the same file on disk are not equal.
		return _file.hashCode();
	}

	/**
	 * @see java.lang.Object#equals
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof FileHandle))
		{
			return false;
		}
		FileHandle rhs = (FileHandle)obj;
		return getFile().equals(rhs.getFile());
	}

}
