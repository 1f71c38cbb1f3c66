package com.g1.cdq.common.tablemanager.impl;

import com.g1.cdq.common.tablemanager.TableColumn;
import com.g1.cdq.common.tablemanager.TableColumnList;
import com.g1.cdq.common.tablemanager.TableValueConverter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the definition for a logical linear data type
 */
public class TableType implements TableColumnList {

    /**
     * The type name is also the key under which XmlTableTypeHandler registers the type.
     */
    private String _typeName;
    private List<TableTypeColumn> _columns;
    /**
     * Keys are upper-cased column names, so lookups through findColumn ignore case.
     */
    private Map<String,TableTypeColumn> _columnMap;
    /**
     * This stays null until addKeyColumn runs.
     */
    private Index _keyIndex;

    /**
     * Creates a new table type with the given name
     *
     * @param typeName the name of the new table type
     */
    public TableType(String typeName) {
        _typeName = typeName;
        _columns = new ArrayList<TableTypeColumn>();
        _columnMap = new HashMap<String,TableTypeColumn>();
    }

    /**
     * Gets the name of the table type
     */
    public String getTypeName() {
        return _typeName;
    }

    /**
     * Gets the number of columns in the type
     */
    @Override
    public int getColumnCount() {
        return _columns.size();
    }

    /**
     * Gets the column in the specified slot of the list
     */
    @Override
    public TableTypeColumn getColumn(int index) {
        return _columns.get(index);
    }

    @Override
    public TableColumn findColumn(String columnName) {
        // The lookup is case-insensitive because addColumn stores upper-cased keys. A null name
        // throws NullPointerException.
        return _columnMap.get(columnName.toUpperCase());
    }

    /**
     * This returns the same column as getColumn(int).
     */
    public TableTypeColumn getTableTypeColumn(int index) {
        return _columns.get(index);
    }

    /**
     * Adds a new key column to the table type
     */
    public TableTypeColumn addKeyColumn(String columnName, Class columnType, TableValueConverter converter, Comparator comparator) {
        TableTypeColumn tableTypeColumn = addColumn(columnName, columnType, converter, comparator);
        // Each call replaces the earlier key index, so only the most recent key column is indexed.
        // XmlTableTypeHandler rejects a second key column before it reaches this method.
        _keyIndex = new Index();
        _keyIndex.setName("PrimaryKey");
        _keyIndex.setColumn(tableTypeColumn);
        // The index orders by the same comparator that the key column itself holds.
        _keyIndex.setComparator(comparator);
        return tableTypeColumn;
    }

    /**
     * Adds a new column to the table list
     *
     * @param columnName the name of the new column
     * @param columnType the java type for the column
     * @param converter the converter for values of the column
     * @param comparator the comparator for values of the column
     * @return the table type column for the new column
     */
    public TableTypeColumn addColumn(String columnName, Class columnType, TableValueConverter converter, Comparator comparator) {
        TableTypeColumn tableTypeColumn = new TableTypeColumn();
        tableTypeColumn.setName(columnName);
        tableTypeColumn.setType(columnType);
        tableTypeColumn.setConverter(converter);
        tableTypeColumn.setComparator(comparator);
        // The slot index is read before the add, so it equals the column's position in _columns
        // and getColumn(c.getSlotIndex()) returns c. For example, the third column added gets slot
        // 2.
        tableTypeColumn.setSlotIndex(_columns.size());
        _columns.add(tableTypeColumn);
        // Names that differ only in case share one map entry. The later column wins in findColumn,
        // but both stay in the list.
        _columnMap.put(columnName.toUpperCase(), tableTypeColumn);
        return tableTypeColumn;
    }

    /**
     * Adds a new column to the table list with a default value
     *
     * @param columnName the name of the new column
     * @param columnType the java type for the column
     * @param converter the converter for values of the column
     * @param comparator the comparator for values of the column
     * @param defaultValue the default value for the column
     * @return the table type column for the new column
     */
    public TableTypeColumn addColumn(String columnName, Class columnType, TableValueConverter converter, Comparator comparator, Object defaultValue) {
        TableTypeColumn tableTypeColumn = addColumn(columnName, columnType, converter, comparator);
        // The default is set after the column is added. A null default still makes
        // hasDefaultValue() return true.
        tableTypeColumn.setDefaultValue(defaultValue);
        return tableTypeColumn;
    }

    /**
     * Gets information about the index (if any) on this table
     */
    public Index getKeyIndex() {
        // This returns null when no key column has been added.
        return _keyIndex;
    }

    /**
     * Models a specific column in a table list
     */
    public static class TableTypeColumn implements TableColumn {

        /**
         * Setters are private, so only the enclosing TableType can fill in a column.
         */
        private String _name;
        private Class _type;
        private int _slotIndex;
        private TableValueConverter _converter;
        private Comparator _comparator;
        /**
         * This flag is kept apart from the value so that a null default still counts as a default.
         */
        private boolean _hasDefaultValue;
        private Object _defaultValue;

        // Instances of this class should never be created outside the table type
        private TableTypeColumn() {
        }

        /**
         * Gets the name of the column
         */
        @Override
        public String getName() {
            return _name;
        }

        /**
         * Gets the java type of the column
         */
        public Class getType() {
            return _type;
        }

        /**
         * Gets the index of the slot in a given table list that will be populated
         * by data from this column
         */
        public int getSlotIndex() {
            return _slotIndex;
        }

        /**
         * Gets the converter for values of this column type
         */
        public TableValueConverter getConverter() {
            return _converter;
        }

        /**
         * Gets the comparator for values of this column type
         */
        public Comparator getComparator() {
            return _comparator;
        }

        /**
         * Returns true if this column has a default value
         */
        public boolean hasDefaultValue() {
            return _hasDefaultValue;
        }

        /**
         * Gets the default value for this column
         */
        public Object getDefaultValue() {
            return _defaultValue;
        }

        private void setName(String name) {
            _name = name;
        }

        private void setType(Class typeClass) {
            _type = typeClass;
        }

        private void setSlotIndex(int slotIndex) {
            _slotIndex = slotIndex;
        }

        private void setComparator(Comparator comparator) {
            _comparator = comparator;
        }

        private void setConverter(TableValueConverter converter) {
            _converter = converter;
        }

        private void setDefaultValue(Object value) {
            _hasDefaultValue = true;
            _defaultValue = value;
        }

    }

    /**
     * Stores information about an index (a column or columns
     * with an associated index, used for fast lookups of rows).
     */
    public static class Index {
        private String _name;
        private TableTypeColumn _tableTypeColumn;
        private Comparator _comparator;

        /**
         * Only TableType.addKeyColumn creates an Index.
         */
        private Index() {
        }

        public String getName() {
            return _name;
        }

        public TableTypeColumn getColumn() {
            return _tableTypeColumn;
        }

        public Comparator getComparator() {
            return _comparator;
        }

        private void setName(String name) {
            _name = name;
        }

        private void setColumn(TableTypeColumn tableTypeColumn) {
            _tableTypeColumn = tableTypeColumn;
        }

        private void setComparator(Comparator comparator) {
            _comparator = comparator;
        }
    }
}
