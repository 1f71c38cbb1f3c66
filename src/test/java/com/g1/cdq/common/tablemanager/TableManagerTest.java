/*
 * Tests TableManager and several table implementation classes against table types and data
 * configured on the class path. Before each test a modification file is written to
 * mods/changes.xml in a temporary folder, and that folder's path is published as the system
 * property tmtest.home. modificationFile then resolves /mods/changes.xml in the tmtest resource
 * context. The tests cover table type settings, the extension and licence of each loaded row,
 * licence filtering, deletions and additions, caching of modified tables, rejection of malformed
 * files, and the indexer and flat-data helper used directly. Licensed rows are inspected by
 * reaching past LicenseCheckingTable's delegate by reflection.
 */
package com.g1.cdq.common.tablemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.g1.cdq.common.resourcemanager.ResourceFile;
import com.g1.cdq.common.resourcemanager.ResourceManager;
import com.g1.cdq.common.tablemanager.impl.DeletedRowFilter;
import com.g1.cdq.common.tablemanager.impl.IndexedBaseTableDataBuilder;
import com.g1.cdq.common.tablemanager.impl.IndexedTable;
import com.g1.cdq.common.tablemanager.impl.LicenseCheckingTable;
import com.g1.cdq.common.tablemanager.impl.LicensedTableRow;
import com.g1.cdq.common.tablemanager.impl.MutableTableRow;
import com.g1.cdq.common.tablemanager.impl.MutableUserModifiedTableRowFactory;
import com.g1.cdq.common.tablemanager.impl.RowIndexerBuilder;
import com.g1.cdq.common.tablemanager.impl.SingleColumnRowIndexer;
import com.g1.cdq.common.tablemanager.impl.TableType;
import com.g1.cdq.common.tablemanager.impl.XmlFlatTableDataHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TableManagerTest
{
    /**
     * Deletes the row keyed ny and adds tx and wa. The tests find these under upper-case keys, and
     * the POPULATION column left out here is filled from its default.
     */
    private static final String MODIFICATIONS =
        "<table-modifications>\n"
        + "  <deleted-entries delimiter-character=\"|\">\n"
        + "    <deleted-entry-group>\n"
        + "      CODE\n"
        + "      ny\n"
        + "    </deleted-entry-group>\n"
        + "  </deleted-entries>\n"
        + "  <added-entries delimiter-character=\"|\">\n"
        + "    CODE|NAME\n"
        + "    tx|Texas\n"
        + "    wa|Washington\n"
        + "  </added-entries>\n"
        + "</table-modifications>\n";

    @Rule
    public TemporaryFolder _temp = new TemporaryFolder();

    private File _modificationFile;

    @Before
    public void writeModificationFile() throws IOException
    {
        _modificationFile = new File(_temp.newFolder("mods"), "changes.xml");
        write(_modificationFile, MODIFICATIONS);
        // Set for every test so that the tmtest context finds this test's temporary folder.
        System.setProperty("tmtest.home", _temp.getRoot().getPath());
    }

    @After
    public void releaseManagers()
    {
        ResourceManager.releaseThreadLocalInstances();
    }

    @Test
    public void tableTypesAreReadFromConfiguration()
    {
        // getColumnList returns the TableType itself, so the cast gives access to the key index
        // and the column details.
        TableType state = (TableType) TableManager.getInstance().getBaseTable("State").getColumnList();
        assertEquals("CODE", state.getKeyIndex().getColumn().getName());
        assertEquals(3, state.getColumnCount());
        // findColumn is given lower case here and upper case elsewhere, and both find the column.
        TableType.TableTypeColumn population = (TableType.TableTypeColumn) state.findColumn("population");
        assertEquals(Integer.class, population.getType());
        assertEquals(Integer.valueOf(0), population.getDefaultValue());
        // The key converter turns "ab" into "AB", and the key comparator treats both spellings as
        // equal.
        assertEquals("AB", state.getKeyIndex().getColumn().getConverter().convertValue("ab"));
        assertEquals(0, state.getKeyIndex().getComparator().compare("ab", "AB"));
        TableType county = (TableType) TableManager.getInstance().getBaseTable("County").getColumnList();
        assertEquals(Integer.class, county.getKeyIndex().getColumn().getType());
        // An unknown table name raises the unchecked IllegalArgumentException.
        try
        {
            TableManager.getInstance().getBaseTable("Nowhere");
            fail();
        }
        catch (IllegalArgumentException e)
        {
        }
    }

    @Test
    public void baseAndExtensionRowsCarryTheirFilesExtensionAndLicence()
    {
        // Each row carries the extension and licence code of its data file: CA comes from
        // core/CORE, PR from territories/TERR and HI from islands/ISL. HI has no population, so
        // the default 0 is filled in.
        Table state = behindLicenceCheck(TableManager.getInstance().getBaseTable("State"));
        assertSegment(state.find("CA"), "core", "CORE");
        assertSegment(state.find("PR"), "territories", "TERR");
        assertSegment(state.find("HI"), "islands", "ISL");
        assertEquals(Integer.valueOf(0), valueOf(state, "HI", "POPULATION"));
    }

    @Test
    public void licensedRowsAreDroppedByTheConfiguredChecker()
    {
        // The CA row exists in the delegate, but the configured checker drops it.
        assertTrue(TableManager.getInstance().getBaseTable("State").find("CA").isEmpty());
    }

    @Test
    public void modificationFileDeletesAndAddsRows() throws Exception
    {
        // TX gets the default population and the key wa is found as WA. NY is deleted even behind
        // the licence check, and the untouched CA keeps its core segment.
        Table modified = TableManager.getInstance().getModifiedTable("State", modificationFile());
        assertEquals("Texas", valueOf(modified, "TX", "NAME"));
        assertEquals(Integer.valueOf(0), valueOf(modified, "TX", "POPULATION"));
        assertEquals("WA", valueOf(modified, "wa", "CODE"));
        assertTrue(behindLicenceCheck(modified).find("NY").isEmpty());
        assertSegment(behindLicenceCheck(modified).find("CA"), "core", "CORE");
    }

    @Test
    public void modifiedTableIsCachedUntilTheFileIsNewer() throws Exception
    {
        TableManager manager = TableManager.getInstance();
        Table first = manager.getModifiedTable("State", modificationFile());
        // The unchanged file yields an equal table.
        assertEquals(first, manager.getModifiedTable("State", modificationFile()));

        write(_modificationFile, MODIFICATIONS.replace("wa|Washington", "or|Oregon"));
        // The timestamp is pushed 10000 ms ahead so the rewritten file is newer than the file the
        // cached table was built from.
        _modificationFile.setLastModified(_modificationFile.lastModified() + 10000);
        Table second = manager.getModifiedTable("State", modificationFile());
        assertFalse(first.equals(second));
        assertEquals("Oregon", valueOf(second, "OR", "NAME"));
        assertTrue(second.find("WA").isEmpty());
    }

    @Test
    public void malformedModificationFileIsRejected() throws Exception
    {
        // The first file breaks off mid-document. The second adds a POPULATION column whose value
        // "many" isn't an integer. Each must raise InvalidTableModificationException.
        String[] malformed = {
            "<table-modifications><added-entries>",
            MODIFICATIONS.replace("CODE|NAME\n", "CODE|NAME|POPULATION\n").replace("tx|Texas", "tx|Texas|many")};
        for (int i = 0; i < malformed.length; i++)
        {
            write(_modificationFile, malformed[i]);
            try
            {
                TableManager.getInstance().getModifiedTable("State", modificationFile());
                fail(malformed[i]);
            }
            catch (InvalidTableModificationException e)
            {
            }
        }
    }

    @Test
    public void integerKeysFollowTheirNaturalOrder()
    {
        Table county = behindLicenceCheck(TableManager.getInstance().getBaseTable("County"));
        // County keys are Integers and are looked up by value. 6002 has no row.
        assertEquals("Contra Costa", valueOf(county, Integer.valueOf(6013), "NAME"));
        assertEquals("San Francisco", valueOf(county, Integer.valueOf(6075), "NAME"));
        assertTrue(county.find(Integer.valueOf(6002)).isEmpty());
    }

    @Test
    public void eachTableTypeTakesTheSegmentSetBeforeIt()
    {
        // Extension and licence are set once, before the State type. A row created after switching
        // to County must still carry them.
        Map tableTypes = new HashMap();
        tableTypes.put("State", type("State"));
        tableTypes.put("County", type("County"));
        IndexedBaseTableDataBuilder builder = new IndexedBaseTableDataBuilder(tableTypes, new HashMap());
        builder.setExtensionName("core");
        builder.setLicenseCode("CORE");
        builder.setTableType("State");
        builder.createRow();
        builder.setTableType("County");
        LicensedTableRow countyRow = (LicensedTableRow) builder.createRow();
        assertEquals("core", countyRow.getDataName());
        assertEquals("CORE", countyRow.getLicenseCode());
    }

    @Test
    public void rowsMergedIntoAFilledIndexerAreFoundByKey()
    {
        // Four rows are merged from one indexer into another that already holds MA, and every
        // merged key must then be found.
        TableType state = type("State");
        MutableUserModifiedTableRowFactory factory = new MutableUserModifiedTableRowFactory(state);
        SingleColumnRowIndexer source = new SingleColumnRowIndexer(state.getKeyIndex());
        SingleColumnRowIndexer destination = new SingleColumnRowIndexer(state.getKeyIndex());
        destination.addRow(stateRow(factory, state, "MA"));
        String[] codes = {"AK", "CA", "NY", "TX"};
        for (int i = 0; i < codes.length; i++)
        {
            source.addRow(stateRow(factory, state, codes[i]));
        }
        destination.addIndexedRows(source, new DeletedRowFilter());
        Table table = new IndexedTable(state, destination);
        for (int i = 0; i < codes.length; i++)
        {
            assertEquals(codes[i], valueOf(table, codes[i], "CODE"));
        }
    }

    @Test
    public void tabDelimitedLineMayStartWithAnEmptyValue() throws Exception
    {
        // The header starts with spaces and names POPULATION first. The data line starts with a
        // tab, so POPULATION is empty and must come out as its default 0, while the leading spaces
        // don't spoil the column name.
        TableType state = type("State");
        SingleColumnRowIndexer indexer = new SingleColumnRowIndexer(state.getKeyIndex());
        XmlFlatTableDataHelper helper = new XmlFlatTableDataHelper(
            new RowIndexerBuilder(indexer, new MutableUserModifiedTableRowFactory(state)), true);
        helper.setTableType(state);
        helper.setDelimiterCharacter("\t");
        char[] text = "    POPULATION\tCODE\tNAME\n\ttx\tTexas\n".toCharArray();
        helper.characters(text, 0, text.length);
        helper.finish();
        Table table = new IndexedTable(state, indexer);
        assertEquals("Texas", valueOf(table, "TX", "NAME"));
        assertEquals(Integer.valueOf(0), valueOf(table, "TX", "POPULATION"));
    }

    private static TableType type(String tableName)
    {
        // Each call goes through the singleton TableManager for the base table's column list.
        return (TableType) TableManager.getInstance().getBaseTable(tableName).getColumnList();
    }

    private static MutableTableRow stateRow(MutableUserModifiedTableRowFactory factory, TableType state, String code)
    {
        // Only CODE is set; the other columns keep whatever the factory gives a new row.
        MutableTableRow row = factory.createTableRow();
        row.set(state.findColumn("CODE"), code);
        return row;
    }

    private ResourceFile modificationFile() throws Exception
    {
        ResourceManager manager = ResourceManager.getThreadLocalInstance("tmtest");
        return (ResourceFile) manager.resolveResourcePath(manager.getRootFolder(), "/mods/changes.xml");
    }

    /**
     * The rows as loaded, before the licence check drops them.
     */
    private static Table behindLicenceCheck(Table table)
    {
        try
        {
            // Reads LicenseCheckingTable's private _delegate field by reflection. A table of
            // another class, or a renamed field, ends in an IllegalStateException.
            Field delegate = LicenseCheckingTable.class.getDeclaredField("_delegate");
            delegate.setAccessible(true);
            return (Table) delegate.get(table);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static void assertSegment(Collection rows, String extensionName, String licenseCode)
    {
        // Exactly one row must match, and it must carry the extension name and licence code of the
        // file it came from.
        assertEquals(1, rows.size());
        LicensedTableRow row = (LicensedTableRow) rows.iterator().next();
        assertEquals(extensionName, row.getDataName());
        assertEquals(licenseCode, row.getLicenseCode());
    }

    private static Object valueOf(Table table, Object key, String columnName)
    {
        // A single row is required; the column is found through the table's own column list.
        Collection rows = table.find(key);
        assertEquals(1, rows.size());
        TableRow row = (TableRow) rows.iterator().next();
        return row.get(table.getColumnList().findColumn(columnName));
    }

    private static void write(File file, String text) throws IOException
    {
        // Replaces the file's contents with the UTF-8 bytes of the text.
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }
}
