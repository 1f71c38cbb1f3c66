package com.g1.cdq.common.tablemanager.impl;

import com.g1.cdq.common.tablemanager.TableColumn;
import com.g1.cdq.common.tablemanager.TableColumnList;

import java.util.ArrayList;
import java.util.List;

/**
 * This TableColumnList creates a list of columns. It is
 * intended for use by TableFactory implementations.
 */
public class TableColumnListImpl implements TableColumnList {
   private List<TableColumn> _columns = new ArrayList<TableColumn>();

   /**
    * Constructs a TableColumnListImpl with no columns.
    */
   TableColumnListImpl() {
   }

   /**
    * Adds a TableColumn to the list.
    *
    * @param column the TableColumn to add; may not be null.
    */
   void addColumn(TableColumn column) {
      _columns.add(column);
   }

   public int getColumnCount() {
      return _columns.size();
   }

   public TableColumn getColumn(int index) {
      return _columns.get(index);
   }

   /**
    * Matching ignores case, so the first column added wins among names differing only in case; an
    * unknown name throws rather than returning null.
    */
   public TableColumn findColumn(String columnName) {
      for (TableColumn column : _columns) {
         if (column.getName().equalsIgnoreCase(columnName)) {
            return column;
         }
      }
      throw new IllegalArgumentException("Unknown column " + columnName);
   }
}
