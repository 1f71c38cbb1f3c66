/*
 * Turns a configuration element into a ClasspathResourceConnector. Each resource-group element
 * becomes a group named by its name attribute. Each resource element under a package element
 * becomes an entry in that group, found by the package's classpath plus the resource's real-name
 * and listed under its virtual-name.
 */
package com.g1.cdq.common.resourcemanager.impl;

import com.g1.cdq.common.resourcemanager.ResourceConnector;
import com.g1.cdq.common.resourcemanager.ResourceConnectorFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Factory for {@link ClasspathResourceConnector}.
 */

public class ClasspathResourceConnectorFactory
  implements ResourceConnectorFactory
{

	public ClasspathResourceConnectorFactory()
	{
	}

	/**
	 * Creates new ClasspathResourceConnector instances.
	 */
	public ResourceConnector createConnector(Element element)
	{

		//	parse the config
		NodeList groupElements = element.getElementsByTagName("resource-group");
		ClasspathResourceConnector connector =
		  new ClasspathResourceConnector();

		//	each resource-group child translates into a group
		for (int i = 0; i < groupElements.getLength(); i++)
		{
			Element groupElement = (Element)groupElements.item(i);
			String groupName = groupElement.getAttribute("name");
			ClasspathResourceConnector.ResourceGroup resourceGroup =
			  connector.addResourceGroup(groupName);

			//	each resource-group contains package elements
			NodeList packageElements =
			  groupElement.getElementsByTagName("package");

			for (int j = 0; j < packageElements.getLength(); j++)
			{

				Element packageElement = (Element)packageElements.item(j);

				// A non-empty package path gets a trailing slash before joining: classpath "a/b"
				// with real-name "x.txt" gives "a/b/x.txt". A blank classpath leaves the real name
				// as the whole path.
				String packagePath = packageElement.getAttribute("classpath");
				packagePath = packagePath.trim();
				if (packagePath.length() > 0)
				{
					packagePath += '/';
				}

				//	each package element translates into a bunch of resource
				//	elements
				NodeList resourceElements =
				  packageElement.getElementsByTagName("resource");

				for (int k = 0; k < resourceElements.getLength(); k++)
				{
					Element resourceElement = (Element)resourceElements.item(k);
					String virtualName =
					  resourceElement.getAttribute("virtual-name");
					String realName =
					  resourceElement.getAttribute("real-name");
					resourceElement.getAttribute("virtual-override-location");
					resourceGroup.addEntry(packagePath + realName, virtualName);
				}

			}

		}

		return connector;

	}

}
