package com.g1.cdq.common.tablemanager.impl;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Builds table rows from the delimited flat data inside an XML node.
 * SAX handlers delegate data reading events to an instance of this class
 */
public class XmlFlatTableDataHelper {

    private static final Log log = LogFactory.getLog(XmlFlatTableDataHelper.class);

    private Locator _locator;
    /**
     * This buffer holds the unfinished line between characters() calls, since SAX may split text
     * at any point.
     */
    private StringBuffer _buffer;

    private TableDataBuilder _dataBuilder;
    private TableType _tableType;
    /**
     * This is null until the header line has been read, and finish() resets it to null.
     */
    private TableType.TableTypeColumn[] _mappedColumns;
    /**
     * The columns of the table type that the header leaves out.
     */
    private Collection<TableType.TableTypeColumn> _unmappedColumns;
    private Pattern _splitPattern;
    private boolean _shouldCheckDefaults; // If true, when the file doesn't specify a valid value, throw an exception unless the column has a default
    /**
     * This counts data rows only. It is reset by setTableType but not by finish(), so the count
     * adds up across blocks.
     */
    private int _currentLineCount;

    /**
     * Creates a new instance of this class
     *
     * @param dataBuilder the instance that handles building the actual data after it has been read
     * @param shouldCheckDefaults if true, when the file doesn't specify a valid value, throw an exception unless the column has a default
     *        specified
     */
    public XmlFlatTableDataHelper(TableDataBuilder dataBuilder, boolean shouldCheckDefaults) {
        _dataBuilder = dataBuilder;
        _shouldCheckDefaults = shouldCheckDefaults;
        _buffer = new StringBuffer();
    }

    /**
     * Sets the document locator
     */
    public void setDocumentLocator(Locator locator) {
        _locator = locator;
    }

    /**
     * Sets the current table type for data
     */
    public void setTableType(TableType tableType) {
        _tableType = tableType;
        _currentLineCount = 0;
    }

    /**
     * Sets the delimiter character to use when reading flat data
     */
    public void setDelimiterCharacter(String delimiterCharacter) throws SAXException {
        if (delimiterCharacter.length() == 0) {
            throw new SAXParseException("A delimiter character must be specified", _locator);
        }
        // Exactly one character is required. Prefixing it with a backslash makes delimiters such
        // as '|' or '.' match literally.
        if (delimiterCharacter.length() > 1) {
            throw new SAXParseException("Delimiters may only be one character long", _locator);
        }
        // Compile the pattern once
        _splitPattern = Pattern.compile("\\" + delimiterCharacter.charAt(0));
    }

    /**
     * Reads data
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Lines end only at '\n'. A trailing '\r' is removed later when the last value is trimmed.
        int end = start + length;
        for (int i = start; i < end; i++) {
            if (ch[i] == '\n') {
                readLine(_buffer.toString());
                _buffer.delete(0, _buffer.length());
            } else {
                _buffer.append(ch[i]);
            }
        }
    }

    /**
     * Called by the handler when reading of the data is complete (the data node has been closed)
     */
    public void finish() throws SAXException {
        // A last line that has no closing newline is still read here.
        if (_buffer.length() > 0) {
            readLine(_buffer.toString());
        }
        // This throws NullPointerException if setTableType was never called.
        log.debug("Loaded " + _currentLineCount + " rows into table " + _tableType.getTypeName());
        // Clear anything left in the buffer
        _buffer.delete(0, _buffer.length());

        // The next block starts again with a header line.
        _mappedColumns = null;
    }

    private void readLine(String line) throws SAXParseException {
        // The line itself is not trimmed, since a delimiter such as a tab may lead it; each value
        // is trimmed on its own.
        if (line.trim().length() == 0) {
            // Skip blank lines
            return;
        }
        // A limit of -1 keeps trailing empty fields. For example, "a|b|" yields three values, and
        // the third one falls back to the column default.
        String[] columnValues = _splitPattern.split(line, -1);
        // The first non-blank line of each block is the header that names the columns.
        if (_mappedColumns == null) {
            mapDataColumns(columnValues);
        } else {
            readDataLine(columnValues);
        }
    }

    private void mapDataColumns(String[] columnValues) throws SAXParseException {
        Map<String,TableType.TableTypeColumn> typeColumnMap = new HashMap<String,TableType.TableTypeColumn>();
        for (int i = 0; i < _tableType.getColumnCount(); i++) {
            typeColumnMap.put(_tableType.getColumn(i).getName(), _tableType.getColumn(i));
        }
        _mappedColumns = new TableType.TableTypeColumn[columnValues.length];
        for (int i = 0; i < columnValues.length; i++) {
            // Header names are matched exactly after trim, unlike the case-insensitive
            // TableType.findColumn. A repeated header name fails as unknown because its first
            // match was already removed.
            TableType.TableTypeColumn tableTypeColumn = typeColumnMap.get(columnValues[i].trim());
            if (tableTypeColumn == null) {
                throw new SAXParseException("Unknown column name " + columnValues[i]
                    + " for table type " + _tableType.getTypeName(), _locator);
            }
            _mappedColumns[i] = tableTypeColumn;
            // When we find a matched column, remove it so later we can check to see
            // which columns weren't provided
            typeColumnMap.remove(columnValues[i].trim());
        }

        _unmappedColumns = typeColumnMap.values();
        Iterator<TableType.TableTypeColumn> iterator = _unmappedColumns.iterator();
        // This check runs only when _shouldCheckDefaults is set, and then readDataLine sets the
        // columns left out of the header to their defaults.
        while (_shouldCheckDefaults && iterator.hasNext()) {
            TableType.TableTypeColumn  leftOverTableTypeColumn = iterator.next();
            if (! leftOverTableTypeColumn.hasDefaultValue()) {
                throw new SAXParseException("Column " + leftOverTableTypeColumn.getName()
                    + " has no default value and must be mapped", _locator);
            }
        }
    }

    /**
     * Values past the header width are ignored, and missing trailing values count as empty. For
     * example, with header "A|B|C" the line "1|2" gives C an empty value.
     */
    private void readDataLine(String[] columnValues) throws SAXParseException {
        MutableTableRow tableRow = _dataBuilder.createRow();
        for (int i=0; i < _mappedColumns.length; i++) {
            TableType.TableTypeColumn mappedTableTypeColumn = _mappedColumns[i];
            String value = null;
            if (i >= columnValues.length) {
                value = "";
            } else {
                value = columnValues[i].trim();
            }
            Object convertedValue = null;
            if (value.length() == 0) {
                // If a value is not provided (and defaults are required),
                // throw an exception
                if (_shouldCheckDefaults && ! mappedTableTypeColumn.hasDefaultValue()) {
                    throw new SAXParseException("A value must be provided for column "
                        + mappedTableTypeColumn.getName()
                        + " because the column has no default value", _locator);
                }
                // When defaults are not checked, a column without a default gets null.
                convertedValue = mappedTableTypeColumn.getDefaultValue();
            } else {
                // The converter only ever receives a trimmed, non-empty string. A value it can't
                // parse as a number fails the data like any other bad value.
                try {
                    convertedValue = mappedTableTypeColumn.getConverter().convertValue(value);
                } catch (NumberFormatException e) {
                    throw new SAXParseException("Invalid value " + value + " for column "
                        + mappedTableTypeColumn.getName(), _locator, e);
                }
            }
            tableRow.set(mappedTableTypeColumn, convertedValue);
        }
        for (Iterator<TableType.TableTypeColumn> iterator = _unmappedColumns.iterator(); _shouldCheckDefaults && iterator.hasNext();) {
            TableType.TableTypeColumn unmappedTableTypeColumn = iterator.next();
            tableRow.set(unmappedTableTypeColumn, unmappedTableTypeColumn.getDefaultValue());
        }
        _dataBuilder.addRow(tableRow);
        _currentLineCount++;
    }


}
