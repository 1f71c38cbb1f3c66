package com.g1.cdq.common.tablemanager.impl;

import com.g1.cdq.common.tablemanager.Table;
import com.g1.cdq.common.tablemanager.TableColumnList;

import java.util.Collection;
import java.util.HashSet;

/**
 * This Table is backed by a RowIndexer.
 */
public class IndexedTable implements Table {
   private TableType _tableType;
   private RowIndexer _indexer;

   /**
    * Constructs an IndexedTable.
    *
    * @param tableType the type of table; may not be null.
    * @param indexer the index of the table data; may not be null.
    */
   public IndexedTable(TableType tableType, RowIndexer indexer) {
      _tableType = tableType;
      _indexer = indexer;
   }

   /**
    * Gets the name of the underlying table type.
    *
    * @return the table type's name.
    */
   public String getName() {
      return _tableType.getTypeName();
   }

   /**
    * Gets the list of columns in this table.
    *
    * @return the columns in this table.
    */
   public TableColumnList getColumnList() {
      // The TableType itself serves as the column list.
      return _tableType;
   }

   /**
    * Returns the index of this table.
    *
    * @return the table's index.
    */
   public RowIndexer getIndexer() {
      return _indexer;
   }

   /**
    * Finds a collection of TableRow objects according to the specified
    * key.
    *
    * @param key the key to search
    *
    * @return a collection of TableRow instances.
    */
   public Collection find(Object key) {
      // The key is wrapped in a one-element array because RowIndexer takes composite keys; a null
      // result becomes an empty set, so callers always get a collection.
      Collection rows = _indexer.find(new Object [] { key });
      if (rows == null) {
         rows = new HashSet();
      }
      return rows;
   }
}
