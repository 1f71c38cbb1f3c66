package com.g1.cdq.common.tablemanager.impl;

/**
 * This TableDataBuilder adds methods specific to loading license-specific
 * segments of a table.
 *  <p/>
 * A typical usage scenario loads multiple segments into a single table, using
 * the following pseudo-code sequence:
 * <pre>
 * loop through available license keys {
 *    loop through available segments* {
 *       if :segment" is valid for :licensekey" {
 *          builder.setLicenseCode(:licensecode");
 *          builder.setExtensionName(:extension");
 *          loop through available rows in segment {
 *             MutableLicensedTableRow row = builder.createRow();
 *             row.set(col1,val1);
 *             ...
 *             builder.addRow(row);
 *          }
 *       }
 *    }
 * }
 * </pre>
 */
public interface BaseTableDataBuilder extends TableDataBuilder {
   /**
    * Sets the type of table to be created. This must be of one of the
    * types known to the TableDataBuilder; otherwise, a null value will be
    * returned.
    */
   public TableType setTableType(String tableTypeName);
   
   /**
    * Extension name to be associated with the next set of records
    * to be loaded.
    */
   public void setExtensionName(String extensionName);
   
   /**
    * License-code to be associated with the next set of records
    * to be loaded.
    */
   public void setLicenseCode(String licenseCode);
}
