package com.g1.cdq.common.tablemanager.impl;

import com.g1.cdq.common.tablemanager.TableRow;

/**
 * This interface filters a set of TableRow objects based on an
 * implementation-dependent algorithm.
 */
public interface TableRowFilter {
   /**
    * Returns a flag indicating whether the specified tableRow is
    * allowed through the filter.
    *
    * @param tableRow the TableRow to check; may not be null.
    *
    * @return true if the the TableRow is accepted; false otherwise.
    */
   public boolean accept(TableRow tableRow);
}
