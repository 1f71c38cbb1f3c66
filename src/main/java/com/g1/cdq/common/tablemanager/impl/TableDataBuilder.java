package com.g1.cdq.common.tablemanager.impl;

/**
 * This TableDataBuilder creates MutableTableRow instances, each
 * of which can be added to a custom index.
 */
public interface TableDataBuilder {
   /**
    * Creates a MutableTableRow instance.
    *
    * @return a MutableTableRow.
    */
   public MutableTableRow createRow();

   /**
    * Adds a MutableTableRow instance to the underlying index.
    *
    * @param row the TableRow to add; may not be null.
    */
   public void addRow(MutableTableRow row);
}
