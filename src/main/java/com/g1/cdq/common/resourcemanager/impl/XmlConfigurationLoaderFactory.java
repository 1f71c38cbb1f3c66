/*
 * Builds an XmlConfigurationLoader from a properties file bundled beside this class.
 * createConfigurationLoader reads the file and sets the configuration file extension. It then
 * walks numbered connector-factory entries, creating each named class by reflection and
 * registering it under its name. Failing to read the file, find a class or construct one is raised
 * as an IllegalStateException carrying the original cause.
 */
package com.g1.cdq.common.resourcemanager.impl;

import com.g1.cdq.common.resourcemanager.ResourceConfigurationLoader;
import com.g1.cdq.common.resourcemanager.ResourceConfigurationLoaderFactory;
import com.g1.cdq.common.resourcemanager.ResourceConnectorFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Creates an XmlConfigurationLoader configured from the "factory.properties" file next to this class.
 */
public class XmlConfigurationLoaderFactory implements ResourceConfigurationLoaderFactory
{
    private static final String PROPERTIES_FILE_NAME = "factory.properties";
    private static final String PROPERTY_CONFIGURATION_FILE_EXTENSION = "configuration-file.extension";
    /**
     * A connector factory at index N is described by the key pair connector-factory.N.name and
     * connector-factory.N.class, for example connector-factory.0.name and
     * connector-factory.0.class.
     */
    private static final String PROPERTY_CONNECTOR_FACTORY_PREFIX = "connector-factory.";
    private static final String PROPERTY_CONNECTOR_FACTORY_NAME_SUFFIX = ".name";
    private static final String PROPERTY_CONNECTOR_FACTORY_CLASS_SUFFIX = ".class";

    public ResourceConfigurationLoader createConfigurationLoader()
    {
        // A name without a leading slash is resolved relative to this class's package, so the
        // properties file must sit in the same package directory on the class path.
        InputStream inputStream = getClass().getResourceAsStream(PROPERTIES_FILE_NAME);
        Properties props = new Properties();
        try
        {
            props.load(inputStream);
            inputStream.close();
        }
        catch (IOException e)
        {
            throwIllegalStateException("Can't load factory properties from file '" + PROPERTIES_FILE_NAME + "'", e);
        }

        XmlConfigurationLoader configLoader = new XmlConfigurationLoader();
    // The extension is passed on exactly as read; if the key is absent the loader receives null.
    configLoader.setResourceConfigurationFileExtension(props.getProperty(PROPERTY_CONFIGURATION_FILE_EXTENSION));

        String factoryName = null;
        // Indices are probed from 0 upward and the loop ends at the first index with no name
        // entry, so numbering must be contiguous: with entries 0, 1 and 3, only 0 and 1 are
        // registered.
        for(int index = 0; (factoryName = getConnectorFactoryName(props,index)) != null; index++)
        {
            // The class is looked up under the same index as the name just read, pairing
            // connector-factory.N.name with connector-factory.N.class.
            ResourceConnectorFactory factoryInstance = getConnectorFactoryInstance(props,index);
            configLoader.registerConnectorFactory(factoryName, factoryInstance);
        }

        return configLoader;
    }

    /** Get the name of the ResourceConnectorFactory for the specified index, or null if there is no
     *  factory for that index.
     */
    private static String getConnectorFactoryName(Properties props, int index)
    {
    return props.getProperty(PROPERTY_CONNECTOR_FACTORY_PREFIX + index + PROPERTY_CONNECTOR_FACTORY_NAME_SUFFIX);
    }

    private static ResourceConnectorFactory getConnectorFactoryInstance(Properties props, int index)
    {
    String factoryClassName = props.getProperty(PROPERTY_CONNECTOR_FACTORY_PREFIX + index + PROPERTY_CONNECTOR_FACTORY_CLASS_SUFFIX);
        Class factoryClass = null;
        try
        {
            // The named class must implement ResourceConnectorFactory or the cast below fails, and
            // newInstance needs an accessible no-argument constructor.
            factoryClass = Class.forName(factoryClassName);
        }
        catch (ClassNotFoundException e)
        {
            throwIllegalStateException("Can't locate resource connector factory class '" + factoryClassName + "'", e);
        }

        ResourceConnectorFactory factoryInstance = null;
        try
        {
            factoryInstance = (ResourceConnectorFactory) factoryClass.newInstance();
        }
        catch (IllegalAccessException e)
        {
            throwIllegalStateException("Can't access class " + factoryClass.getName(), e);
        }
        catch (InstantiationException e)
        {
            throwIllegalStateException("Can't instantiate class " + factoryClass.getName(), e);
        }
        return factoryInstance;
    }

    /**
     * Always throws, so callers still initialise their locals to null before the try blocks only
     * to satisfy the compiler's definite-assignment check.
     */
    private static void throwIllegalStateException(String message, Exception cause)
    {
        IllegalStateException ise = new IllegalStateException(message);
        ise.initCause(cause);
        throw ise;
    }
}
