package com.g1.cdq.common.tablemanager.impl;

import com.g1.cdq.common.tablemanager.TableColumn;

/**
 * This MutableTableRowFactory generates instances of MutableTableRow,
 * such that a instance can store values for a particular TableType.
 */
public class MutableUserModifiedTableRowFactory
    implements MutableTableRowFactory
{
   private TableType _tableType;

   /**
    * Constructs a MutableUserModifiedTableRowFactory for the specified
    * TableType instance.
    *
    * @param tableType the table type to instantiate; may not be null.
    */
   public MutableUserModifiedTableRowFactory(TableType tableType) {
      _tableType = tableType;
   }

   public MutableTableRow createTableRow() {
      return new MyMutableTableRow(_tableType);
   }

   /**
    * Static, so rows keep no link to the factory; each row's width is fixed at creation from the
    * column count.
    */
   private static class MyMutableTableRow implements MutableTableRow {
      private Object [] _values;

      private MyMutableTableRow(TableType tableType) {
         _values = new Object[tableType.getColumnCount()];
      }

      public Object get(TableColumn tableColumn) {
         // The cast requires a TableTypeColumn whose slot index is below the column count, or the
         // array access throws.
         TableType.TableTypeColumn typeCol =
             (TableType.TableTypeColumn) tableColumn;
         return _values[typeCol.getSlotIndex()];
      }

      public void set(TableColumn tableColumn, Object value) {
         TableType.TableTypeColumn typeCol =
             (TableType.TableTypeColumn) tableColumn;
         _values[typeCol.getSlotIndex()] = value;
      }
   }
}
