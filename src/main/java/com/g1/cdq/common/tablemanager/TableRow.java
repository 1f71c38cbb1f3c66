package com.g1.cdq.common.tablemanager;

/**
 * Represents a row holding multiple values of different types but each with a particular column.
 */
public interface TableRow
{
    /**
     * Values differ in type per column, so callers cast the result.
     */
    public Object get(TableColumn column);
}
