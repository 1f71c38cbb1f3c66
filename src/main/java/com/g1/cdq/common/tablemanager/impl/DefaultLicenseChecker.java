package com.g1.cdq.common.tablemanager.impl;

import com.g1.cdq.common.tablemanager.LicenseChecker;

/**
 * This LicenseChecker treats every license key as invalid.
 */
public class DefaultLicenseChecker implements LicenseChecker {
   /**
    * Constructs a DefaultLicenseChecker.
    */
   public DefaultLicenseChecker() {
   }

   /**
    * Determines whether the specified licenseKey is valid. This
    * method always returns false, so data is assumed invalid.
    *
    * @param licenseKey The name of the licensed data being
    * checked; may be null.
    *
    * @return a flag indicating whether the specified licenseKey is valid
    */
   public boolean isLicenseValid(String licenseKey) {
      // Every key, null included, is rejected, so a LicenseCheckingTable using this checker drops
      // every LicensedTableRow.
      return false; /* we always assume invalid data */
   }
}
