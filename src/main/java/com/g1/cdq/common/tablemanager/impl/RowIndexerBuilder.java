package com.g1.cdq.common.tablemanager.impl;

/**
 * This TableDataBuilder populates a RowIndexer instance.
 */
public class RowIndexerBuilder implements TableDataBuilder {
   private RowIndexer _indexer;
   private MutableTableRowFactory _factory;

   /**
    * Constructs a RowIndexerBuilder.
    *
    * @param indexer the RowIndexer to populate; may not be null.
    * @param factory a factory used to generate new TableRow instances;
    *        may not be null.
    */
   public RowIndexerBuilder(RowIndexer indexer, MutableTableRowFactory factory) {
      _indexer = indexer;
      _factory = factory;
   }

   /**
    * Row type and width come entirely from the given factory.
    */
   public MutableTableRow createRow() {
      return _factory.createTableRow();
   }

   public void addRow(MutableTableRow mutableRow) {
      // Each row goes straight to the indexer, with no filtering or segment tracking.
      _indexer.addRow(mutableRow);
   }
}
