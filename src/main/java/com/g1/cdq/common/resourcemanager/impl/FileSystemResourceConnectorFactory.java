/*
 * Builds a FileSystemResourceConnector from a configuration element. The path attribute of the
 * first root element, with system property references substituted, becomes the connector's root
 * folder.
 */
package com.g1.cdq.common.resourcemanager.impl;

import com.g1.cdq.common.resourcemanager.ResourceConnector;
import com.g1.cdq.common.resourcemanager.ResourceConnectorFactory;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Factory for {@link FileSystemResourceConnector}.
 * @see FileSystemResourceConnector
 */

public class FileSystemResourceConnectorFactory
  implements ResourceConnectorFactory
{

	private static final Log log = LogFactory.getLog(
	  FileSystemResourceConnectorFactory.class);

	/**
	 * Factory CTOR.
	 */
	public FileSystemResourceConnectorFactory()
	{
	}

	/**
	 * Creates new FileSystemResourceConnector instances.
	 */
	public ResourceConnector createConnector(Element element)
	{

		NodeList rootElements = element.getElementsByTagName("root");
		FileSystemResourceConnector resourceConnector =
		  new FileSystemResourceConnector();

		// Without a root element there is no root to set, so the configuration is rejected.
		if (rootElements.getLength() == 0)
		{
			throw new IllegalArgumentException("FileSystemResourceConnector " +
			  "configuration must contain a <root/> element");
		}

		Element rootElement = (Element)rootElements.item(0);
		String path = rootElement.getAttribute("path");

		// A path that still names an undefined property is rejected before substitution.
		if (PropertyUtilities.containsUndefinedSystemProperties(path))
		{
			throw new IllegalArgumentException(
			  "Root path '" + path + "' contains unrecognized properties");
		}

		path = PropertyUtilities.substituteSystemPropertyValues(path);

		// A missing or non-directory root is only logged, and the connector is still returned.
		// Listing that folder later throws ResourceConnectorException, because listFiles returns
		// null.
		File rootFile = new File(path);
		if (!rootFile.exists())
		{
			log.error("Root path '" + path + "' does not exist!");
		}
		if (!rootFile.isDirectory())
		{
			log.error("Root path '" + path + "' does not point to a " +
			  "directory!");
		}

		resourceConnector.setRoot(rootFile);
		return resourceConnector;

	}

}
