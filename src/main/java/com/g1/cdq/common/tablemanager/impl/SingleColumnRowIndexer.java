package com.g1.cdq.common.tablemanager.impl;

import com.g1.cdq.common.tablemanager.TableRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * This RowIndexer offers a simple implementation for TableRow
 * searches based on a single lookup key.
 */
public class SingleColumnRowIndexer implements RowIndexer {
   private TableType.TableTypeColumn _indexTableTypeColumn;
   private TableType.Index _indexType;
   private Comparator _indexComparator;
   /**
    * Parallel lists sorted by key under the index comparator; _keys[i] is the key of _rows[i], and
    * binary search depends on this order.
    */
   private List _keys;
   private List _rows;

   /**
    * Constructs a SingleColumnRowIndexer over the specified index
    * type. The string comparison always uses the index's comparator.
    *
    * @param indexType the index type used for this indexer; may not be null.
    *
    * @see TableType.Index#getComparator
    */
   public SingleColumnRowIndexer(TableType.Index indexType) {
      _indexTableTypeColumn = indexType.getColumn();
      _indexComparator = indexType.getComparator();
      _indexType = indexType;

      _keys = new ArrayList();
      _rows = new ArrayList();
   }

   public void addIndexedRows(RowIndexer rowIndexer, TableRowFilter filter) {
      if (!(rowIndexer instanceof SingleColumnRowIndexer)) {
         throw new IllegalArgumentException("Mismatched index types!");
      }

      SingleColumnRowIndexer indexer = (SingleColumnRowIndexer) rowIndexer;
      if (!_indexType.equals(indexer.getIndexType())) {
         throw new IllegalArgumentException("Mismatched indexes!");
      }

      // Keys and rows are walked in step. Each accepted row is inserted in key order, since this
      // indexer may already hold rows.
      Iterator keyIter = indexer._keys.iterator();
      Iterator rowIter = indexer._rows.iterator();
      TableRow row;
      while (rowIter.hasNext()) {
         assert (keyIter.hasNext());

         keyIter.next();
         row = (TableRow) rowIter.next();
         if (filter.accept(row)) {
            addRow(row);
         }
      }
   }

   public void addRow(TableRow tableRow) {
      Object value = tableRow.get(_indexTableTypeColumn);
      // binarySearch may land on any of several equal keys, so the scan below places the new row
      // after all of them, keeping equal-key rows in insertion order: keys [a,b,b,c] plus b
      // inserts at 3.
      int index = Collections.binarySearch(_keys, value, _indexComparator);
      int insertionIndex = 0;
      if (index < 0) {
         // no entry exists
         insertionIndex = (-index) - 1;
      }
      else {
         // a tableRow exists - loop through until we miss
         int maxIdx = _keys.size(); /* go until we hit the end */
         // If no later key differs, the row goes at the end.
         insertionIndex = maxIdx;
         for (int i = index + 1; i < maxIdx; i++) {
            if (_indexComparator.compare(value, _keys.get(i)) != 0) {
               /* we stop here, so set this is the index I'm interested in */
               insertionIndex = i;
               break;
            }
         }
      }

      _keys.add(insertionIndex, value);
      _rows.add(insertionIndex, tableRow);
   }

   public Collection find(Object[] key) {
      // Only one-element keys are accepted.
      if (key.length != 1) {
         throw new IllegalArgumentException("This index operates on a " +
             "single lookup key");
      }

      Object keyValue = key[0];

      // The match may be any of a run of equal keys, so the scans widen it: keys [a,b,b,b,c] found
      // at 2 yield rows 1 to 3.
      int index = Collections.binarySearch(_keys, keyValue, _indexComparator);
      List rows = new ArrayList();

      if (index < 0) {
         // no entry exists
         return rows;
      }
      else {
         // a tableRow exists - loop through back up and down
         int minIdx = index, maxIdx = index;
         int endIdx = _keys.size();

         // find the first entry
         for (int i = minIdx; i >= 0; i--) {
            if (_indexComparator.compare(_keys.get(i), keyValue) != 0) {
               break;
            }
            else {
               minIdx = i;
            }
         }

         // find the last entry
         for (int i = maxIdx; i < endIdx; i++) {
            if (_indexComparator.compare(_keys.get(i), keyValue) != 0) {
               break;
            }
            else {
               maxIdx = i;
            }
         }

         // now that we know the indexes, load the corresponding records
         for (int i = minIdx; i <= maxIdx; i++) {
            rows.add(_rows.get(i));
         }
      }
      return rows;
   }

   public TableType.Index getIndexType() {
      return _indexType;
   }
}
