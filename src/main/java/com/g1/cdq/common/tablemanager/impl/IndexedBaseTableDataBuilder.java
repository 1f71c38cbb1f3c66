/*
 * Loads rows into IndexedTables kept in the caller's searchableTables map, keyed by TableType.
 * setTableType must come first, because it sets the row factory and the target indexer. The
 * license code and extension name set later are stamped onto a segment only when the next row is
 * created. Rows created from then on carry that segment, and addRow puts them straight into the
 * current table's index.
 */
package com.g1.cdq.common.tablemanager.impl;

import java.util.Map;

/**
 * This TableDataBuilder populates a set of IndexedTable tables.
 */
public class IndexedBaseTableDataBuilder implements BaseTableDataBuilder {
   private MutableLicensedTableRowFactory _rowFactory;
   private IndexedTable _currentTable;
   private RowIndexer _currentIndexer;
   private boolean _hasCreatedSegment;
   private Map _tableTypes;
   private Map _searchableTables;
   private String _licenseCode;
   private String _extensionName;


   /**
    * Constructs an IndexedBaseTableDataBuilder.
    */
   public IndexedBaseTableDataBuilder(Map tableTypes, Map searchableTables) {
      _tableTypes = tableTypes;
      _searchableTables = searchableTables;
   }

   public TableType setTableType(String tableTypeName) {
      TableType tableType = (TableType) _tableTypes.get(tableTypeName);
      // An unknown name returns before any field changes, so the previous table and factory stay
      // current.
      if (tableType == null) {
         return null;
      }

      _rowFactory = new MutableLicensedTableRowFactory(tableType);
      // The new factory starts with an empty segment, so the next createRow sets the current one.
      _hasCreatedSegment = false;
      // An existing table for the type is reused, so rows loaded in separate passes build up in
      // one index.
      _currentTable = (IndexedTable) _searchableTables.get(tableType);
      if (_currentTable == null) {
         _currentTable = new IndexedTable(tableType,
                                          new SingleColumnRowIndexer(tableType.getKeyIndex()));
         _searchableTables.put(tableType, _currentTable);
      }
      _currentIndexer = _currentTable.getIndexer();
      return tableType;
   }

   public void setLicenseCode(String licenseCode) {
      _licenseCode = licenseCode;
      // Any later createRow re-stamps the segment. For example, setLicenseCode("A") then
      // setExtensionName("x") followed by three createRow calls makes one setCurrentSegment("x",
      // "A") call, and all three rows share that segment.
      _hasCreatedSegment = false;
   }

   public void setExtensionName(String extensionName) {
      _extensionName = extensionName;
      _hasCreatedSegment = false;
   }

   public void addRow(MutableTableRow row) {
      _currentIndexer.addRow(row);
   }

   public MutableTableRow createRow() {
      if (!_hasCreatedSegment) {
         _rowFactory.setCurrentSegment(_extensionName, _licenseCode);
         _hasCreatedSegment = true;
      }
      return _rowFactory.createTableRow();
   }
}
