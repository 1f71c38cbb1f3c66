/*
 * Decides whether a license of the named type is currently valid.
 */
package com.g1.cdq.common.tablemanager;

public interface LicenseChecker
{
    public boolean isLicenseValid(String licenseType);
}
