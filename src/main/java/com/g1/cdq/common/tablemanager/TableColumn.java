/*
 * Minimal view of a table column, identified only by its name.
 */
package com.g1.cdq.common.tablemanager;

public interface TableColumn
{
    public String getName();
}
