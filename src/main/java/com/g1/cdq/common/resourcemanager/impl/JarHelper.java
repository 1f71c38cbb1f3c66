package com.g1.cdq.common.resourcemanager.impl;

import com.g1.cdq.common.resourcemanager.ResourceConnector;
import com.g1.cdq.common.resourcemanager.ResourceConnectorException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Reads the files of a resource jar on behalf of {@link
 * FileSystemResourceConnector}.
 */

public class JarHelper
{

	/**
	 * The jar file on disk.
	 */
	private File _file;

	/**
	 * The opened jar.
	 */
	private JarFile _jar;

	/**
	 * Opens the given jar.
	 * @throws InvalidResourceJarException if the file doesn't open as a jar
	 */
	public JarHelper(File file) throws InvalidResourceJarException
	{
		_file = file;
		try
		{
			_jar = new JarFile(file);
		}
		catch (IOException e)
		{
			throw new InvalidResourceJarException(file, e);
		}
	}

	/**
	 * Adds the jar's top-level files to the collector.
	 */
	public void listContents(ResourceConnector.ResourceCollector collector)
	{
		Enumeration entries = _jar.entries();
		while (entries.hasMoreElements())
		{
			JarEntry entry = (JarEntry)entries.nextElement();
			// entries in sub-folders, such as META-INF/MANIFEST.MF, are left out
			if (!entry.isDirectory() && entry.getName().indexOf('/') < 0)
			{
				collector.addFile(
				  entry.getName(),
				  entry.getTime(),
				  false,
				  new JarFileHandle(_file, entry.getName()),
				  false);
			}
		}
	}

	/**
	 * Closes the jar.
	 */
	public void close()
	{
		try
		{
			_jar.close();
		}
		catch (IOException e)
		{
			// nothing is left to release
		}
	}

	/**
	 * Returns the contents of the entry. The entry is read whole and the
	 * jar closed, so the stream needs no open jar.
	 */
	public InputStream connectToJarEntry(JarFileHandle handle)
	  throws ResourceConnectorException
	{
		try
		{
			JarEntry entry = _jar.getJarEntry(handle.getEntryName());
			if (entry == null)
			{
				throw new ResourceConnectorException(
				  "No entry '" + handle.getEntryName() + "' in jar " + _file);
			}
			InputStream in = _jar.getInputStream(entry);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n >= 0; n = in.read(buffer))
			{
				out.write(buffer, 0, n);
			}
			return new ByteArrayInputStream(out.toByteArray());
		}
		catch (IOException e)
		{
			throw new ResourceConnectorException(
			  "Can't read entry '" + handle.getEntryName() + "' in jar " + _file, e);
		}
		finally
		{
			close();
		}
	}

}
