package com.g1.cdq.common.tablemanager.impl;

import com.g1.cdq.common.tablemanager.TableColumn;

/**
 * This MutableTableRow factory gives users control of license key and
 * extension name when creating table rows. As a result, table rows from
 * one or more license/extension code combinations can be intermixed.
 * <p/>
 * Before creating a new set of rows, the currently iterated-across row
 * segment is set using the setCurrentSegment method. The rows created
 * by this factory have the data name of the segment current at creation.
 */
public class MutableLicensedTableRowFactory
    implements MutableTableRowFactory
{
   private TableType _tableType;
   private TableSegment _currentTableSegment;

   /**
    * Constructs a MutableLicensedTableRowFactory for the specified
    * TableType instance.
    *
    * @param tableType the table type to instantiate; may not be null.
    */
   public MutableLicensedTableRowFactory(TableType tableType) {
      _tableType = tableType;
      // Until setCurrentSegment is called, rows get an empty data name and license code.
      _currentTableSegment = new TableSegment("", "");
   }

   public MutableTableRow createTableRow() {
      return _currentTableSegment.createRow();
   }

   /**
    * Sets the current row segment for this factory.
    *
    * @param segmentName the name of the data segment; may not be null.
    * @param licenseCode the name of the license that generated the data.
    */
   public void setCurrentSegment(String segmentName, String licenseCode) {
      // A new segment object replaces the old one, so rows created earlier keep the segment
      // current at their creation.
      _currentTableSegment = new TableSegment(segmentName, licenseCode);
   }

   /**
    * Inner class, so its rows can read the factory's table type for their width.
    */
   private class TableSegment {
      private String _segmentName;
      private String _licenseCode;

      private TableSegment(String segmentName, String licenseCode) {
         _segmentName = segmentName;
         _licenseCode = licenseCode;
      }

      private String getSegmentName() {
         return _segmentName;
      }

      private String getLicenseCode() {
         return _licenseCode;
      }

      public MutableTableRow createRow() {
         return new MyMutableTableRow();
      }

      private class MyMutableTableRow
          implements MutableTableRow, LicensedTableRow
      {
         private Object[] _columnValues;

         private MyMutableTableRow() {
            // One slot per column; set and get index by slot, so columns must be TableTypeColumns
            // of this table type.
            _columnValues = new Object[_tableType.getColumnCount()];
         }

         public void set(TableColumn tableColumn, Object object) {
            TableType.TableTypeColumn typeCol = (TableType.TableTypeColumn) tableColumn;
            _columnValues[typeCol.getSlotIndex()] = object;
         }

         public Object get(TableColumn tableColumn) {
            TableType.TableTypeColumn typeCol = (TableType.TableTypeColumn) tableColumn;
            return _columnValues[typeCol.getSlotIndex()];
         }

         /**
          * Read through the enclosing segment, so every row of a segment reports the same license
          * code and data name without its own copy.
          */
         public String getLicenseCode() {
            return TableSegment.this.getLicenseCode();
         }

         public String getDataName() {
            return TableSegment.this.getSegmentName();
         }
      }
   }
}
