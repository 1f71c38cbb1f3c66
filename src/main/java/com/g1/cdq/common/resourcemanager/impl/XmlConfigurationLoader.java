/*
 * Builds the resource tree for a named context from an XML file read from the class path. The
 * extension and the connector factories must be set through the two setters before
 * loadConfiguration runs. The file name is the context plus the extension, and each connector
 * element's factory attribute is looked up among the registered factories. Virtual folders are
 * declared first by walking nested virtual-folder elements. Only after that are connectors created
 * and their bind elements bound to folders resolved by path, so every folder is started and
 * finished before any binding is made.
 */
package com.g1.cdq.common.resourcemanager.impl;

import com.g1.cdq.common.resourcemanager.ResourceConfigurationLoader;
import com.g1.cdq.common.resourcemanager.ResourceConnector;
import com.g1.cdq.common.resourcemanager.ResourceConnectorFactory;
import com.g1.cdq.common.resourcemanager.ResourceTreeBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds a resource tree from the XML configuration found on the class path under the context's
 * name plus the configured extension. Nested virtual-folder elements become virtual folders; each
 * connector element is handed to the factory registered under its factory attribute, and its bind
 * elements bind virtual folders to locations of that connector.
 */
public class XmlConfigurationLoader implements ResourceConfigurationLoader
{
    /**
     * Appended to the context name to form the class-path resource name. If it is never set, the
     * null is concatenated as the text "null".
     */
    private String _resourceConfigurationFileExtension;
    /**
     * Factories keyed by the name that connector elements give in their factory attribute.
     * Registering the same name again replaces the earlier factory.
     */
    private Map _connectorFactories = new HashMap();

    public void setResourceConfigurationFileExtension(String extension)
    {
        _resourceConfigurationFileExtension = extension;
    }

    public void registerConnectorFactory(String name, ResourceConnectorFactory factory)
    {
        _connectorFactories.put(name, factory);
    }

    public void loadConfiguration(ResourceTreeBuilder treeBuilder, String context)
    {
        // For context "example" and extension ".resources.xml", the resource read is
        // example.resources.xml at the class-path root.
        Element configuration = readConfiguration(context + _resourceConfigurationFileExtension);
        addVirtualFolders(treeBuilder, configuration);

        // getElementsByTagName searches all descendants in document order, so connector elements
        // are found at any depth, including inside virtual-folder elements.
        NodeList connectorElements = configuration.getElementsByTagName("connector");
        for (int i = 0; i < connectorElements.getLength(); i++)
        {
            Element connectorElement = (Element) connectorElements.item(i);
            String factoryName = connectorElement.getAttribute("factory");
            ResourceConnectorFactory factory = (ResourceConnectorFactory) _connectorFactories.get(factoryName);
            // An unknown factory name stops loading. Folders already declared and connectors
            // earlier in the file have already been handed to the builder.
            if (factory == null)
            {
                throw new IllegalStateException("No resource connector factory registered under the name '" + factoryName + "'");
            }
            ResourceConnector connector = factory.createConnector(connectorElement);

            // This is also a descendant search, so bind elements nested deeper under this
            // connector are bound to it as well.
            NodeList bindElements = connectorElement.getElementsByTagName("bind");
            for (int j = 0; j < bindElements.getLength(); j++)
            {
                Element bindElement = (Element) bindElements.item(j);
                // The virtual-folder attribute is a path resolved against the folders declared
                // above. The location attribute is passed to the connector unchanged.
                treeBuilder.bindVirtualFolder(treeBuilder.resolveVirtualFolderPath(bindElement.getAttribute("virtual-folder")),
                    bindElement.getAttribute("location"), connector);
            }
        }
    }

    private Element readConfiguration(String fileName)
    {
        // The name is resolved through this class's class loader, so it is taken from the
        // class-path root and has no leading slash.
        InputStream inputStream = getClass().getClassLoader().getResourceAsStream(fileName);
        if (inputStream == null)
        {
            throw new IllegalStateException("Can't find resource configuration '" + fileName + "' on the class path");
        }
        try
        {
            // Any parser or I/O failure is wrapped below in an unchecked exception that names the
            // file.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream).getDocumentElement();
        }
        catch (Exception e)
        {
            // The parse failure is attached as the cause so it isn't lost behind the file-naming
            // message.
            IllegalStateException ise = new IllegalStateException("Can't read resource configuration '" + fileName + "'");
            ise.initCause(e);
            throw ise;
        }
        finally
        {
            // The stream is closed whether parsing succeeded or not. A failing close is ignored so
            // it can't replace the parse result or its exception.
            try
            {
                inputStream.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * Only virtual-folder children nest, so start and finish calls pair up as the builder needs.
     */
    private static void addVirtualFolders(ResourceTreeBuilder treeBuilder, Element parent)
    {
        // Walks direct children only. Elements other than virtual-folder, such as connector, are
        // skipped here and their subtrees are not searched.
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child instanceof Element && ((Element) child).getTagName().equals("virtual-folder"))
            {
                String folderName = ((Element) child).getAttribute("name");
                treeBuilder.startVirtualFolder(folderName);
                addVirtualFolders(treeBuilder, (Element) child);
                treeBuilder.finishVirtualFolder(folderName);
            }
        }
    }
}
