import com.g1.cdq.common.resourcemanager.ResourceFile;
import com.g1.cdq.common.resourcemanager.ResourceManager;
import com.g1.cdq.common.tablemanager.Table;
import com.g1.cdq.common.tablemanager.TableColumnList;
import com.g1.cdq.common.tablemanager.TableManager;
import com.g1.cdq.common.tablemanager.TableRow;

import java.util.Collection;
import java.util.Iterator;

/**
 * Looks keys up in a base table, then in the same table modified by the user's modification file
 * /mods/changes.xml of the resource context "example" (example.resources.xml, beside this file),
 * and prints each row found. Run it with -Dtablemanager.home naming the data folder and with this
 * folder on the class path.
 * <p/>
 * Usage: TableExample table key...
 */
public class TableExample
{
    public static void main(String[] args) throws Exception
    {
        if (args.length < 2)
        {
            System.err.println("Usage: TableExample table key...");
            System.exit(2);
        }
        String tableName = args[0];
        TableManager tableManager = TableManager.getInstance();
        Table baseTable = tableManager.getBaseTable(tableName);

        ResourceManager resourceManager = ResourceManager.getThreadLocalInstance("example");
        ResourceFile modificationFile = (ResourceFile) resourceManager.resolveResourcePath(resourceManager.getRootFolder(), "/mods/changes.xml");
        Table modifiedTable = tableManager.getModifiedTable(tableName, modificationFile);
        ResourceManager.releaseThreadLocalInstances();

        printRows("Base table " + tableName, baseTable, args);
        printRows(tableName + " modified by " + modificationFile.getPath(), modifiedTable, args);
    }

    private static void printRows(String title, Table table, String[] args)
    {
        System.out.println(title + ":");
        TableColumnList columns = table.getColumnList();
        for (int i = 1; i < args.length; i++)
        {
            Collection rows = table.find(args[i]);
            if (rows.isEmpty())
            {
                System.out.println("  " + args[i] + ": no row found");
            }
            for (Iterator iter = rows.iterator(); iter.hasNext();)
            {
                TableRow row = (TableRow) iter.next();
                StringBuffer line = new StringBuffer("  " + args[i] + ":");
                for (int c = 0; c < columns.getColumnCount(); c++)
                {
                    line.append(' ').append(columns.getColumn(c).getName()).append('=').append(row.get(columns.getColumn(c)));
                }
                System.out.println(line);
            }
        }
    }
}
