package com.g1.cdq.common.tablemanager.impl;

/**
 * This MutableTableRowFactory generates new MutableTableRow instances.
 */
public interface MutableTableRowFactory {
   /**
    * Creates a new MutableTableRow instance.
    *
    * @return the new TableRow instance.
    */
   public MutableTableRow createTableRow();
}
