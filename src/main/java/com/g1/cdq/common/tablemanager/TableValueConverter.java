package com.g1.cdq.common.tablemanager;

/**
 * Converts the <code>String</code> representation of a table value into the <code>Object</code>
 * held by the table.
 */
public interface TableValueConverter
{
    /**
     * This method converts the <code>String</code> form of a value into the <code>Object</code>
     * representation of that value.
     */
    public Object convertValue(String value);
}
