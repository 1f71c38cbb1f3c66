package com.g1.cdq.common.tablemanager.impl;

import com.g1.cdq.common.tablemanager.TableRow;

/**
 * This TableRow is confined to a subset of a particular Table data set.
 * <p/>
 * Several methods exist to permit users to detect whether their rows
 * use licensed data, and to invalidate the rows if their tables are
 * not an underlying user's data.
 */
public interface LicensedTableRow extends TableRow {
   /**
    * Gets the unique ID of this license.
    *
    * @return the license ID associated with the data.
    */
   public String getLicenseCode();
   
   /**
    * Gets the unique name of this collection of data.
    *
    * @return the data name.
    */
   public String getDataName();
}
