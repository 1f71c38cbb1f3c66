package com.g1.cdq.common.tablemanager.impl;

import com.g1.cdq.common.tablemanager.TableColumn;
import com.g1.cdq.common.tablemanager.TableRow;

/**
 * This TableRow can be modified at runtime.
 */
public interface MutableTableRow extends TableRow {
   public Object get(TableColumn tableColumn);
   /**
    * Both shown implementations store the value so that a later get with the same column returns
    * it.
    */
   public void set(TableColumn tableColumn, Object object);
}
