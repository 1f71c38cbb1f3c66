package com.g1.cdq.common.tablemanager.impl;

import com.g1.cdq.common.tablemanager.LicenseChecker;
import com.g1.cdq.common.tablemanager.Table;
import com.g1.cdq.common.tablemanager.TableColumnList;
import com.g1.cdq.common.tablemanager.TableRow;

import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This Table queries its LicenseChecker each time find() is called to
 * determine if underlying rows are valid.
 * <p/>
 * Each returned row that comes from a licensed data set is checked;
 * the row's getLicenseCode() method returns the license code so we can
 * query if the data is valid.
 *
 * @see LicensedTableRow#getLicenseCode
 */
public class LicenseCheckingTable implements Table {
   private final static Log log = LogFactory.getLog(LicenseCheckingTable.class);
   private Table _delegate;
   private LicenseChecker _licenseChecker;

   /**
    * Constructs a LicenseCheckingTable.
    *
    * @param delegate the Table delegate this class simply forwards
    * requests to.
    * @param licenseChecker a LicenseChecker used to determine
    * the validity of the underlying data; may not be null.
    */
   public LicenseCheckingTable(Table delegate, LicenseChecker licenseChecker) {
      _delegate = delegate;
      _licenseChecker = licenseChecker;
   }

   private Table getDelegate() {
      return _delegate;
   }

   /**
    * Gets the name of the underlying table.
    *
    * @return the name of the underlying table.
    */
   public String getName() {
      return _delegate.getName();
   }

   /**
    * Gets the column list that defines this table.
    *
    * @return the column list that defines this table.
    */
   public TableColumnList getColumnList() {
      return _delegate.getColumnList();
   }

   /**
    * Returns a collection of TableRow objects valid for the specified
    * key. This method removes a row if it is a LicensedTableRow and
    * this LicenseChecker indicates that its license code is not
    * valid.
    *
    * @param key the key to search
    *
    * @return a collection of 0 or more valid TableRow objects.
    */
   public Collection find(Object key) {
      // Rejected rows are removed through the iterator, so the delegate's collection is changed in
      // place and must support removal.
      Collection rows = _delegate.find(key);

      TableRow row;
      LicensedTableRow licensedRow;
      String licenseCode;
      for (Iterator iter = rows.iterator(); iter.hasNext();) {
         row = (TableRow) iter.next();
         // Rows that are not LicensedTableRow are always kept; a licensed row's code is checked on
         // every call, so results follow the checker's current answer.
         if (row instanceof LicensedTableRow) {
            licensedRow = (LicensedTableRow) row;
            licenseCode = licensedRow.getLicenseCode();
            if (!_licenseChecker.isLicenseValid(licenseCode)) {
               // Guarded so the message is built only when debug logging is on.
               if (log.isDebugEnabled()) {
                  log.debug("No valid license for " + licenseCode + "; row " +
                            row + " excluded");
               }
               iter.remove();
            }
         }
      }

      return rows;
   }

   /**
    * Hash and equality both go through the delegate, so a wrapper equals its unwrapped table and
    * other wrappers of it.
    */
   public int hashCode() {
      return _delegate.hashCode();
   }

   public boolean equals(Object o) {
      if (!(o instanceof Table)) {
         return false;
      }

      Table table = (Table) o;
      // Only one level of wrapping is removed.
      if (table instanceof LicenseCheckingTable) {
         table = ((LicenseCheckingTable) table).getDelegate();
      }
      return getDelegate().equals(table);


   }
}
