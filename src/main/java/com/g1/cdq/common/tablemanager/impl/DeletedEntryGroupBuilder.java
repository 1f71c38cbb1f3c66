/*
 * Collects deleted-entry rows into a DeletedRowFilter. Each row is a map from column to value.
 * addRow compares the row's column set with the previous row's, and opens a new entry group in the
 * filter whenever the set changes. Consecutive rows with the same columns share a group, so a set
 * that comes back later gets a fresh group and the sequence of deletes is kept.
 */
package com.g1.cdq.common.tablemanager.impl;

import com.g1.cdq.common.tablemanager.TableColumn;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This TableDataBuilder populates a DeletedEntryGroup instance. It is
 * intended to be used within the context of a TableFactory.
 *
 * @see DeletedRowFilter
 */
public class DeletedEntryGroupBuilder implements TableDataBuilder {
   private DeletedRowFilter.DeletedEntryGroup _currentGroup;
   private Set _lastColumns;
   private DeletedRowFilter _filter;
   private TableType.TableTypeColumn[] _currentColumns;

   /**
    * Constructs a DeletedEntryGroupBuilder.
    *
    * @param filter the DeletedRowFilter to populate; may not be null.
    */
   public DeletedEntryGroupBuilder(DeletedRowFilter filter) {
      _filter = filter;
      _lastColumns = Collections.EMPTY_SET;
   }

   public MutableTableRow createRow() {
      return new MyMutableTableRow();
   }

   public void addRow(MutableTableRow mutableRow) {
      // Only rows made by this builder's createRow can be passed in; any other row fails this
      // cast.
      Map columnValues = ((MyMutableTableRow) mutableRow).getColumnValues();
      Set columns = columnValues.keySet();
      if (!columns.equals(_lastColumns)) {
         // The group's column order is the key set's iteration order, and every key must be a
         // TableTypeColumn or toArray throws ArrayStoreException.
         _currentColumns = (TableType.TableTypeColumn[])
             columns.toArray(new TableType.TableTypeColumn[columns.size()]);
         _currentGroup = _filter.createEntryGroup(_currentColumns);
      }
      // Values are read in the same order as _currentColumns, so each entry lines up with the
      // group's columns.
      Object[] entryValues = new Object[_currentColumns.length];
      for (int i = 0; i < entryValues.length; i++) {
         entryValues[i] = columnValues.get(_currentColumns[i]);
      }
      _currentGroup.addEntry(entryValues);
      _lastColumns = columns;
   }

   private class MyMutableTableRow implements MutableTableRow {
      private Map _columnValues;

      public MyMutableTableRow() {
         _columnValues = new HashMap();
      }

      public Map getColumnValues() {
         return _columnValues;
      }

      public Object get(TableColumn tableColumn) {
         return _columnValues.get(tableColumn);
      }

      public void set(TableColumn tableColumn, Object value) {
         _columnValues.put(tableColumn, value);
      }
   }
}
