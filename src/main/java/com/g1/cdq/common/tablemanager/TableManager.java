/*
 * Holds one process-wide registry of tables, built once when the class is initialised. The
 * constructor creates a LicenseChecker named in a class-path properties file and parses table type
 * definitions through a ResourceManager. It then creates an empty indexed table per type and loads
 * base data files, then optional extension files. getBaseTable serves these shared tables.
 * getModifiedTable parses a caller's XML resource into a new table and caches it by table type and
 * resource handle, reusing it until the resource reports a newer modification time. Every table
 * handed out is wrapped in a new LicenseCheckingTable bound to the shared checker.
 */
package com.g1.cdq.common.tablemanager;

import com.g1.cdq.common.resourcemanager.ResourceFile;
import com.g1.cdq.common.resourcemanager.ResourceHandle;
import com.g1.cdq.common.resourcemanager.ResourceManager;
import com.g1.cdq.common.resourcemanager.ResourceManagerException;
import com.g1.cdq.common.resourcemanager.UniversallyAcceptingResourceNodeFilter;
import com.g1.cdq.common.tablemanager.impl.IndexedBaseTableDataBuilder;
import com.g1.cdq.common.tablemanager.impl.IndexedTable;
import com.g1.cdq.common.tablemanager.impl.LicenseCheckingTable;
import com.g1.cdq.common.tablemanager.impl.MutableUserModifiedTableRowFactory;
import com.g1.cdq.common.tablemanager.impl.RowIndexer;
import com.g1.cdq.common.tablemanager.impl.SingleColumnRowIndexer;
import com.g1.cdq.common.tablemanager.impl.TableType;
import com.g1.cdq.common.tablemanager.impl.XmlBaseTableDataHandler;
import com.g1.cdq.common.tablemanager.impl.XmlTableTypeHandler;
import com.g1.cdq.common.tablemanager.impl.XmlUserModifiedTableDataHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

/**
 * The TableManager is a singleton that manages Tables in the system.  The table types are defined in
 * "/conf/table-types.xml", loaded through the ResourceManager.  Modified tables are built from XML resource files
 * applied on top of the base tables.
 * <p/>
 * Tables returned by the TableManager are wrapped so that the configured LicenseChecker is applied to them.
 */
public class TableManager
{
    private static final String PROPERTY_FILE_NAME = "table-manager.properties";
    private static final String PROPERTY_LICENSE_CHECKER_CLASS = "license-checker.class";

    private static final String RESOURCE_CONTEXT = "tablemanager";

    private static final String VIRTUAL_PATH_TABLE_TYPES = "/conf/table-types.xml";
    private static final String VIRTUAL_PATH_BASE_DATA = "/data/base";
    private static final String VIRTUAL_PATH_ADDON_DATA = "/data/ext";

    /**
     * Static fields initialise in textual order, so log must stay declared before _instance;
     * otherwise the constructor's logging in initializeTables would see a null logger.
     */
    private static final Log log = LogFactory.getLog(TableManager.class);
    /**
     * Eager singleton built during class initialisation; an IllegalStateException thrown by the
     * constructor reaches the first user of the class as an ExceptionInInitializerError.
     */
    private static final TableManager _instance = new TableManager();

    public static TableManager getInstance()
    {
        return _instance;
    }

    /**
     * Both base maps are filled while the constructor runs and only read by the public methods
     * afterwards; every type parsed from the table types file gets an entry in _baseTables.
     */
    private final Map _baseTableTypes = new HashMap();  //table name :: TableType
    private final Map _baseTables = new HashMap();      //TableType :: Table
    /**
     * Synchronized wrapper so that individual get and put calls from different threads are
     * serialized; this is the only map changed after construction.
     */
    private final Map _modifiedTables = Collections.synchronizedMap(new HashMap());

    private final LicenseChecker _licenseChecker;

    private TableManager()
    {
        // The checker is created before any table data is loaded, so a missing or bad
        // table-manager.properties stops construction before any resource parsing starts.
        _licenseChecker = createLicenseChecker();
        initializeTables();
    }

    public LicenseChecker getLicenseChecker()
    {
        return _licenseChecker;
    }

    public Table getBaseTable(String tableName)
    {
        // Names come from the table types file; an unknown name is rejected with an exception
        // rather than answered with null.
        TableType tableType = (TableType) _baseTableTypes.get(tableName);
        if(tableType == null)
        {
            throw new IllegalArgumentException("Unrecognized table name " + tableName);
        }

        // A new wrapper is made on every call, but all wrappers for one name share the single
        // underlying table built at startup.
        return new LicenseCheckingTable((Table) _baseTables.get(tableType),getLicenseChecker());
    }

    /** Get a modified version of a base table, using the resource file to load the modifications to apply */
    public Table getModifiedTable(String tableName, ResourceFile resourceFile) throws ResourceManagerException, InvalidTableModificationException
    {
        TableType tableType = (TableType) _baseTableTypes.get(tableName);
        if(tableType == null)
        {
            throw new IllegalArgumentException("Unrecognized table name " + tableName);
        }

        // The key combines table type and resource handle, so one resource applied to two tables,
        // or two resources applied to one table, give separate cache entries.
        ModifiedTableKey modifiedTableKey = new ModifiedTableKey(tableType,resourceFile.getHandle());
        ModifiedTable modifiedTableEntry = (ModifiedTable) _modifiedTables.get(modifiedTableKey);

        if (modifiedTableEntry != null)
        {
            boolean isDataUnchanged;
            // Once cached, static resources are never re-parsed; only non-static ones are checked
            // for a newer timestamp.
            if (resourceFile.isStatic())
            {
                isDataUnchanged = true;
            }
            else
            {
                long resourceLastModified = resourceFile.getLastModified();
                long modifiedTableLastModified = modifiedTableEntry.getResourceFile().getLastModified();
                // The cache is reused unless the incoming file is strictly newer: if the cached
                // entry's file reports 1000, an incoming 1000 or 900 returns the cached table,
                // while 1500 falls through to a full re-parse.
                if (resourceLastModified <= modifiedTableLastModified)
                {
                    isDataUnchanged = true;
                }
                else
                {
                    isDataUnchanged = false;
                }
            }

            //If the data is unchanged, there is no reason to reparse the modification
            //to the table, saving cpu cycles and memory.  Just use the cached table.
            if (isDataUnchanged)
            {
                return new LicenseCheckingTable(modifiedTableEntry.getTable(),getLicenseChecker());
            }
        }

        //Use the base table's indexer as the source of rows, or an empty one if there is no base table
        IndexedTable baseTable = (IndexedTable) _baseTables.get(tableType);
        // The null branch covers a type with no entry in _baseTables by starting from an empty
        // indexer keyed on the type's key column.
        RowIndexer sourceIndexer = null;
        if(baseTable == null)
        {
            sourceIndexer = new SingleColumnRowIndexer(tableType.getKeyIndex());
        }
        else
        {
            sourceIndexer = baseTable.getIndexer();
        }

        //the modifications from the XML resource are applied into the destination indexer
        SingleColumnRowIndexer destinationIndexer = new SingleColumnRowIndexer(tableType.getKeyIndex());
        MutableUserModifiedTableRowFactory rowFactory = new MutableUserModifiedTableRowFactory(tableType);
        XmlUserModifiedTableDataHandler handler = new XmlUserModifiedTableDataHandler(destinationIndexer,sourceIndexer,rowFactory,tableType);

        SAXParser parser = createSAXParser();
        try
        {
            // A ResourceManagerException from openInputStream is not caught here and reaches the
            // caller as declared.
            parser.parse(resourceFile.openInputStream(),handler);

            Table modifiedTable = new IndexedTable(tableType, destinationIndexer);
            // The entry is cached only after a successful parse, so after a failure any earlier
            // entry stays in place and the next call compares timestamps and tries again.
            _modifiedTables.put(modifiedTableKey, new ModifiedTable(modifiedTable, resourceFile));
            return new LicenseCheckingTable(modifiedTable,getLicenseChecker());
        }
        catch (SAXException e)
        {
            // Parse and read failures both become InvalidTableModificationException with the
            // original exception as cause.
            throw new InvalidTableModificationException("Can't apply table changes!",e);
        }
        catch (IOException e)
        {
            throw new InvalidTableModificationException("Can't apply table changes!",e);
        }
    }

    private void initializeTables()
    {
        // Thread-local resource manager instances are released in the finally block whether
        // loading succeeds or throws.
        final ResourceManager resourceManager = ResourceManager.getThreadLocalInstance(RESOURCE_CONTEXT);
        try
        {
            loadTableTypes(resourceManager);
            // Order matters: types are loaded first because both data passes work against
            // _baseTableTypes and _baseTables; a bad base file aborts construction, while a bad
            // extension file is only logged.
            loadTableData(resourceManager, VIRTUAL_PATH_BASE_DATA, "base", true);

            log.info("Scanning available table extensions . . .");
            loadTableData(resourceManager, VIRTUAL_PATH_ADDON_DATA, "ext", false);
        }
        finally
        {
            ResourceManager.releaseThreadLocalInstances();
        }
    }

    private void loadTableTypes(ResourceManager resourceManager)
    {
        try
        {
            InputStream inputStream = resourceManager.getResourceFileAsStream(VIRTUAL_PATH_TABLE_TYPES);
            try
            {
                SAXParser parser = createSAXParser();
                // The handler fills _baseTableTypes, whose values are then walked below.
                XmlTableTypeHandler tableTypeHandler = new XmlTableTypeHandler(_baseTableTypes);
                parser.parse(inputStream, tableTypeHandler);

                Iterator iterator = _baseTableTypes.values().iterator();
                while(iterator.hasNext())
                {
                    TableType tableType = (TableType) iterator.next();
                    // Each type starts with an empty table indexed on its key column; the data
                    // passes that follow hand this map to IndexedBaseTableDataBuilder.
                    _baseTables.put(tableType, new IndexedTable(tableType, new SingleColumnRowIndexer(tableType.getKeyIndex())));
                }
            }
            catch (IOException e)
            {
                // Read, parse and resource errors each become an IllegalStateException with its
                // own message, which aborts construction of the singleton.
                IllegalStateException ise = new IllegalStateException("Can't read table-types.xml");
                ise.initCause(e);
                throw ise;
            }
            catch (SAXException e)
            {
                IllegalStateException ise = new IllegalStateException("Can't parse table-types.xml");
                ise.initCause(e);
                throw ise;
            }
        }
        catch (ResourceManagerException e)
        {
            IllegalStateException ise = new IllegalStateException("Can't load table-types.xml");
            ise.initCause(e);
            throw ise;
        }
    }

    /**
     * Parses every file listed under virtualPath with one parser and one handler, so all files of
     * a pass feed the same builder. When shouldThrowException is false a failing file is logged
     * and the loop moves on to the next file.
     */
    private void loadTableData(ResourceManager resourceManager, String virtualPath, String loadType, boolean shouldThrowException)
    {
        try
        {
            ResourceFile[] files = resourceManager.listFiles(virtualPath, UniversallyAcceptingResourceNodeFilter.INSTANCE);
            // One builder serves the whole pass and is given the shared type and table maps.
            IndexedBaseTableDataBuilder indexedTableDataBuilder = new IndexedBaseTableDataBuilder(_baseTableTypes, _baseTables);

            XmlBaseTableDataHandler handler = new XmlBaseTableDataHandler(indexedTableDataBuilder);

            SAXParser parser = createSAXParser();

            for (int i = 0; i < files.length; i++)
            {
                try
                {
                    parser.parse(files[i].openInputStream(),handler);
                }
                catch (IOException e)
                {
                    handleLoadException(loadType,"Can't parse resource " + formatHandleLocation(files[i].getHandle()),e,shouldThrowException);
                }
                catch (SAXException e)
                {
                    handleLoadException(loadType,"Can't parse resource " + formatHandleLocation(files[i].getHandle()),e,shouldThrowException);
                }
                catch (ResourceManagerException e)
                {
                    handleLoadException(loadType,"Can't open resource " + formatHandleLocation(files[i].getHandle()),e,shouldThrowException);
                }
            }
        }
        catch (ResourceManagerException e)
        {
            // Failure to list the directory ends the whole pass; with shouldThrowException false
            // this is only logged, and the tables keep whatever was loaded before.
            handleLoadException(loadType,"Unable to load table data!", e, shouldThrowException);
        }
    }

    /**
     * Prefixes the pass name and logs before deciding, so errors are logged even when they are
     * also thrown: loadType ext with message Can't open resource (T) L logs [ext] Can't open
     * resource (T) L, and a thrown IllegalStateException carries the same text.
     */
    private void handleLoadException(String loadType, String message, Exception e, boolean shouldThrowException) throws IllegalStateException
    {
        message = '[' + loadType + "] " + message;
        log.error(message,e);
        if (shouldThrowException)
        {
            throw (IllegalStateException) new IllegalStateException(message).initCause(e);
        }
    }

    private void loadTableData(ResourceManager resourceManager, String virtualPath) throws ResourceManagerException
    {
        ResourceFile[] files = resourceManager.listFiles(virtualPath,UniversallyAcceptingResourceNodeFilter.INSTANCE);
        IndexedBaseTableDataBuilder indexedTableDataBuilder = new IndexedBaseTableDataBuilder(_baseTableTypes, _baseTables);

        XmlBaseTableDataHandler handler = new XmlBaseTableDataHandler(indexedTableDataBuilder);

        SAXParser parser = createSAXParser();
        for(int i=0; i < files.length; i++)
        {
            try
            {
                parser.parse(files[i].openInputStream(),handler);
            }
            catch (IOException e)
            {
                IllegalStateException ise = new IllegalStateException("Can't open input stream to " + files[i].getPath());
                ise.initCause(e);
                throw ise;
            }
            catch (SAXException e)
            {
                IllegalStateException ise = new IllegalStateException("Can't parse file " + files[i].getPath());
                ise.initCause(e);
                throw ise;
            }
        }
    }

    /**
     * Renders a handle as its location type in parentheses followed by its location, so type T and
     * location L give (T) L.
     */
    private static String formatHandleLocation(ResourceHandle handle)
    {
        return '(' + handle.getLocationType() + ") " + handle.getLocation();
    }

    private static LicenseChecker createLicenseChecker()
    {
        return (LicenseChecker) createObjectFromTableManagerProperties(PROPERTY_LICENSE_CHECKER_CLASS);
    }

    private static Object createObjectFromTableManagerProperties(String javaClassPropertyName)
    {
        // Loading through the class loader resolves the name from the class path root, unlike the
        // relative lookup of Class.getResourceAsStream.
        InputStream propertyStream = TableManager.class.getClassLoader().getResourceAsStream(PROPERTY_FILE_NAME);
        if (propertyStream == null)
        {
            throwIllegalStateException("Can't find " + PROPERTY_FILE_NAME + " on the class path", null);
        }
        Properties props = new Properties();
        try
        {
            props.load(propertyStream);
        }
        catch (IOException e)
        {
            throwIllegalStateException("Can't load table manager properties", e);
        }
        finally
        {
            try
            {
                propertyStream.close();
            }
            catch (IOException e)
            {
                //ignore...actually want to squeeze primary exception up if thrown in try clause
            }
        }

        String className = props.getProperty(javaClassPropertyName);
        Class clazz = null;
        try
        {
            clazz = Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throwIllegalStateException("Can't locate class '" + className + "'", e);
        }

        Object newInstance = null;
        try
        {
            // The class needs an accessible no-argument constructor; the caller casts the result,
            // so a class that does not implement the expected interface fails there with a
            // ClassCastException.
            newInstance = clazz.newInstance();
        }
        catch (IllegalAccessException e)
        {
            throwIllegalStateException("Can't access class " + clazz.getName(), e);
        }
        catch (InstantiationException e)
        {
            throwIllegalStateException("Can't instantiate class " + clazz.getName(), e);
        }
        return newInstance;
    }

    /**
     * Always throws; a null cause, as passed for a missing properties file, is accepted by
     * initCause because the constructor used here sets no cause.
     */
    private static void throwIllegalStateException(String message, Exception cause)
    {
        IllegalStateException ise = new IllegalStateException(message);
        ise.initCause(cause);
        throw ise;
    }

    /**
     * Builds a new namespace-aware parser on each call; SAXParser instances are not thread-safe,
     * and each caller keeps its parser local.
     */
    private static SAXParser createSAXParser()
    {
        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            try
            {
                //external entities are not resolved in table data
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                return factory.newSAXParser();
            }
            catch (ParserConfigurationException e)
            {
                throw (IllegalStateException) new IllegalStateException("Couldn't configure SAX Parser!").initCause(e);
            }
        }
        catch (SAXException e)
        {
            // setFeature and newSAXParser can also throw SAXException subclasses, for instance
            // when a feature is not recognised, and that case is caught here.
            throw (IllegalStateException) new IllegalStateException("Couldn't create SAX Parser!").initCause(e);
        }
    }

    /**
     * Cache key for _modifiedTables; equals and hashCode both depend only on table type and
     * resource handle, as HashMap requires.
     */
    private static class ModifiedTableKey
    {
        private TableType _tableType;
        private ResourceHandle _resourceHandle;

        private ModifiedTableKey(TableType tableType, ResourceHandle resourceHandle)
        {
            _tableType = tableType;
            _resourceHandle = resourceHandle;
        }

        private TableType getTableType()
        {
            return _tableType;
        }

        private ResourceHandle getHandle()
        {
            return _resourceHandle;
        }

        public int hashCode()
        {
            // Summing the two hashes gives equal keys equal hashes; int overflow just wraps, which
            // does not matter for hashing.
            return _tableType.hashCode() + _resourceHandle.hashCode();
        }

        public boolean equals(Object obj)
        {
            if(!(obj instanceof ModifiedTableKey))
            {
                return false;
            }
            ModifiedTableKey rhs = (ModifiedTableKey) obj;
            return getTableType().equals(rhs.getTableType()) && getHandle().equals(rhs.getHandle());
        }
    }

    /**
     * Cache value pairing the built table with the ResourceFile it came from, whose last-modified
     * time is compared on the next lookup.
     */
    private static class ModifiedTable
    {
        private Table _table;
        private ResourceFile _resourceFile;

        private ModifiedTable(Table table, ResourceFile resourceFile)
        {
            _table = table;
            _resourceFile = resourceFile;
        }

        public Table getTable()
        {
            return _table;
        }

        public ResourceFile getResourceFile() {
            return _resourceFile;
        }
    }
}
