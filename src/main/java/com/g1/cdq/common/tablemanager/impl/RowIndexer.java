package com.g1.cdq.common.tablemanager.impl;

import com.g1.cdq.common.tablemanager.TableRow;

import java.util.Collection;

/**
 * This RowIndexer normalizes access to individual TableRow
 * instances, irrespective of the lookup interface used to
 * find groups of rows.
 */
public interface RowIndexer {
   /**
    * Adds a TableRow to the index.
    *
    * @param tableRow the row to add; may not be null.
    */
   public void addRow(TableRow tableRow);

   /**
    * Adds an index's rows to the receiver.
    *
    * @param indexer the indexer to add; may not be null.
    * @param filter a TableRowFilter to apply to decide which
    * entries to add; may not be null.
    */
   public void addIndexedRows(RowIndexer indexer, TableRowFilter filter);

   /**
    * Gets a collection of indexed rows.
    *
    * @param key the key to search.
    *
    * @return a Collection of 0 or more TableRow instances; may not be null.
    */
   public Collection find(Object[] key);

   /**
    * Returns a Index corresponding to this index.
    *
    * @return this indexer's Index value.
    */
   public TableType.Index getIndexType();
}
