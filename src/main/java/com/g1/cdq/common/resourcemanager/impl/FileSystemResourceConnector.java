package com.g1.cdq.common.resourcemanager.impl;

import com.g1.cdq.common.resourcemanager.ResourceConnector;
import com.g1.cdq.common.resourcemanager.ResourceConnectorException;
import com.g1.cdq.common.resourcemanager.ResourceHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Default {@link ResourceConnector} implementation that delegates to the
 * file system.
 */

public class FileSystemResourceConnector implements ResourceConnector
{

	private static final Log log = LogFactory.getLog(
	  FileSystemResourceConnector.class);

	/**
	 * String that identifies a jar file by its extension.
	 */
	private static final String JAR_FILE_EXTENSION = ".JAR";

	/**
	 * The root folder.
	 */
	private File _root;

	/**
	 * Constructs a new connector.
	 */
	public FileSystemResourceConnector()
	{
	}

	/**
	 * Sets the root folder.
	 */
	public void setRoot(File root)
	{
		_root = root;
	}

	/**
	 * Lists a File folder's contents into the given collector.
	 * @see ResourceConnector#listFolderContents
	 */
	public void listFolderContents(ResourceCollector collector,
	  ResourceHandle folderHandle) throws ResourceConnectorException
	{

		File folder = ((FileHandle)folderHandle).getFile();
		// listFiles returns null when the folder is missing, is not a directory or cannot be read.
		// All three cases are reported as a connector error.
		File[] contents = folder.listFiles();

		if (contents == null)
		{
			throw new ResourceConnectorException(
			  "Folder " + folder.getPath() + " does not exist.");
		}

		for (int i = 0; i < contents.length; i++)
		{

			File f = contents[i];

			// Entries that are neither plain files nor directories are skipped.
			if (f.isFile())
			{

				// The comparison ignores case, so "data.jar" and "DATA.Jar" both match. A jar's
				// contents are listed in its place, and the jar itself never appears as a file.
				if (f.getName().toUpperCase().endsWith(JAR_FILE_EXTENSION))
				{

					//	log the encountered resource bundle
					log.info("Found resource bundle '" + f.getName() + "'");

					//	inline contents of the resource bundle
					try
					{
						JarHelper jarHelper = new JarHelper(f);
						jarHelper.listContents(collector);
						jarHelper.close();
					}
					catch (ResourceConnectorException rce)
					{
						// A jar that cannot be read is logged and skipped, so the rest of the
						// folder still gets listed.
						log.error(rce);
					}

				}
				else
				{

					//	default file will be consumed as is
					collector.addFile(
					  f.getName(),
					  f.lastModified(),
					  false,
					  new FileHandle(f),
					  false);

				}

			}
			else if (f.isDirectory())
			{
				collector.addFolder(f.getName(), false, new FileHandle(f));
			}

		}

	}

	/**
	 * Opens a file connection.
	 * @see ResourceConnector#connectToResourceFile
	 */
	public InputStream connectToResourceFile(ResourceHandle fileHandle)
	  throws ResourceConnectorException
	{

		//	 JarFileHandle?
		if (fileHandle instanceof JarFileHandle)
		{
			// Files listed from inside jars carry a JarFileHandle, so this check must come before
			// the cast to FileHandle.
			JarFileHandle jarFileHandle = (JarFileHandle)fileHandle;
			JarHelper jarHelper = new JarHelper(jarFileHandle.getJarFile());
			return jarHelper.connectToJarEntry(jarFileHandle);
		}

		//	default behaviour
		FileHandle fh = (FileHandle)fileHandle;
		try
		{
			return new FileInputStream(fh.getFile());
		}
		catch (IOException e)
		{
			throw new ResourceConnectorException
			  ("Can't open file '" + fh.getFile() + "'", e);
		}

	}

	/**
	 * Returns a FileHandle pointing at a file inside the root folder.
	 * @see ResourceConnector#getResourceHandle
	 */
	public ResourceHandle getResourceHandle(String locationName)
	{
		// locationName is resolved against the root. If setRoot was never called, File treats
		// locationName as a path on its own.
		return new FileHandle(new File(_root, locationName));
	}

}
