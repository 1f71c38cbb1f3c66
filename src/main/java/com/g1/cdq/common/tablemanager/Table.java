package com.g1.cdq.common.tablemanager;

import java.util.Collection;

/**
 * Tables are simple data structures organized by rows and columns.
 */
public interface Table
{
    /** Get the name of this table */
    public String getName();

    /** Get the columns in this table */
    public TableColumnList getColumnList();

    /** Find rows by the specified key */
    public Collection find(Object key);
}
