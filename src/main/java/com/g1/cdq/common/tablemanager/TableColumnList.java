package com.g1.cdq.common.tablemanager;

public interface TableColumnList
{
    /**
     * getColumn is expected to take positions below this count.
     */
    public int getColumnCount();

    public TableColumn getColumn(int index);

    /* Find a column by name */
    public TableColumn findColumn(String name);
}
