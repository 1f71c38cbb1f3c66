package com.g1.cdq.common.tablemanager.impl;

import com.g1.cdq.common.tablemanager.TableValueConverter;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A handler for parsing table type XML data
 */
public class XmlTableTypeHandler extends DefaultHandler {

    private static final Log log = LogFactory.getLog(XmlTableTypeHandler.class);

    /**
     * Map from java types to default converters
     */
    private static final Map _defaultConverters = new HashMap();

    /**
     * Each parsed type is put into this caller-supplied map, keyed by type name.
     */
    private Map _tableTypes;
    private TableType _currentType;
    /**
     * Columns of the current type are kept here by their name as written, and the map is cleared
     * at each table-type end.
     */
    private Map _currentColumnMap;
    private Locator _locator;

    static {
        // Populate default converter map
        _defaultConverters.put(String.class, DefaultStringConverter.INSTANCE);
        // Only String, Integer and Double have default converters. Lookup uses the exact class, so
        // any other column type must name a converter-class.
        _defaultConverters.put(Integer.class, DefaultIntegerConverter.INSTANCE);
        _defaultConverters.put(Double.class, DefaultDoubleConverter.INSTANCE);
    }


    /**
     * Creates a new instance of this class
     *
     * @param tableTypes the map to place table types into
     */
    public XmlTableTypeHandler(Map tableTypes) {
        _tableTypes = tableTypes;
        _currentColumnMap = new HashMap();
    }

    /**
     * @see org.xml.sax.helpers.DefaultHandler#setDocumentLocator(org.xml.sax.Locator)
     */
    @Override
    public void setDocumentLocator(Locator locator) {
        super.setDocumentLocator(locator);
        _locator = locator;
    }

    /**
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // This matches on localName, which SAX fills in only when the parser is namespace-aware.
        if (localName.equals("table-type")) {
            startTableType(attributes);
        } else if (localName.equals("key-column")) {
            addKeyColumn(attributes);
        } else if (localName.equals("column")) {
            addColumn(attributes);
        }
    }

    /**
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.equals("table-type")) {
            finishTableType();
        }
    }

    private void startTableType(Attributes attributes) {
        _currentType = new TableType(getValue(attributes, "name"));
        // The type is registered before its columns are read. A duplicate name replaces the
        // earlier type.
        _tableTypes.put(_currentType.getTypeName(), _currentType);
        log.debug("Table Type [" + _currentType.getTypeName() + "]: Table type created.");
    }

    private void addKeyColumn(Attributes attributes) throws SAXParseException {
        String columnName = getValue(attributes, "name");
        // Each type allows exactly one key column, and finishTableType requires it.
        if (_currentType.getKeyIndex() != null) {
            throw new SAXParseException("Cannot add key column " + columnName
                + " - a key column has already been declared", _locator);
        }
        // Absent attributes come back as "", so a missing type fails in parseColumnType and a
        // missing class name selects the default.
        String typeClassName = getValue(attributes, "type");
        String converterClassName = getValue(attributes, "converter-class");
        String comparatorClassName = getValue(attributes, "comparator-class");
        // Create the column
        Class columnType = parseColumnType(columnName, typeClassName);
        TableValueConverter converter = parseAndCreateConverter(columnName, columnType, converterClassName);
        Comparator comparator = parseAndCreateComparator(columnName, columnType, comparatorClassName);
        TableType.TableTypeColumn tableTypeColumn = _currentType.addKeyColumn(columnName, columnType, converter, comparator);
        _currentColumnMap.put(columnName, tableTypeColumn);
        log.debug("Table Type [" + _currentType.getTypeName() + "]: Key column " + columnName + " added.");
    }

    private void addColumn(Attributes attributes) throws SAXParseException {
        String columnName = getValue(attributes, "name");
        String typeClassName = getValue(attributes, "type");
        String converterClassName = getValue(attributes, "converter-class");
        String comparatorClassName = getValue(attributes, "comparator-class");
        // Unlike the other attributes, this one is read raw. Null means there is no default, and
        // surrounding spaces are kept.
        String defaultValue = attributes.getValue("default-value");
        // Create the column
        Class columnType = parseColumnType(columnName, typeClassName);
        TableValueConverter converter = parseAndCreateConverter(columnName, columnType, converterClassName);
        Comparator comparator = parseAndCreateComparator(columnName, columnType, comparatorClassName);

        TableType.TableTypeColumn tableTypeColumn = null;// The new column
        if (defaultValue == null) {
            tableTypeColumn = _currentType.addColumn(columnName, columnType, converter, comparator);
        } else {
            // The default is converted once, at definition time, using the final converter, which
            // includes the interning wrapper for String columns.
            Object convertedDefaultValue = converter.convertValue(defaultValue);
            tableTypeColumn = _currentType.addColumn(columnName, columnType, converter, comparator, convertedDefaultValue);
        }

        _currentColumnMap.put(columnName, tableTypeColumn);
        log.debug("Table Type [" + _currentType.getTypeName() + "]: Non-key column " + columnName + " added.");
    }

    /**
     * Parses a column's type
     *
     * @param columnName the name of the column
     * @param typeClassName the name of the java class for the column
     * @return the java class for the column type
     * @throws SAXParseException if the specified java class was not found
     */
    private Class parseColumnType(String columnName, String typeClassName) throws SAXParseException {
        try {
            // The type must be a fully qualified class name, such as "java.lang.String".
            return Class.forName(typeClassName);
        } catch (ClassNotFoundException e) {
            throw new SAXParseException("Unrecognized java type " + typeClassName
                + " for column " + columnName, _locator);
        }
    }

    /**
     * Parses and instantiates a converter from a given java type
     *
     * @param columnName the name of the column for which we're creating a converter
     * @param columnType the java class type for the column
     * @param converterClassName the java class to use when converting values;
     *           may be the empty string, in which case the default converter
     *           for the column's type will be used
     * @return a new instance of the converter to use
     * @throws SAXParseException if the specified java class type for the converter
     *           was not found
     */
    private TableValueConverter parseAndCreateConverter(String columnName, Class columnType, String converterClassName) throws SAXParseException {
        TableValueConverter converter = null;
        if (converterClassName.length() == 0) {
            // Attempt to use a default converter
            converter = (TableValueConverter) _defaultConverters.get(columnType);
            // A column type with no default converter, and no converter-class given, fails here.
            if (converter == null) {
                throw new SAXParseException("No default converter for column type " + columnType.getName(), _locator);
            }
        } else {
            try {
                Class converterClass = Class.forName(converterClassName);
                // This needs an accessible no-argument constructor. Each column gets its own
                // instance, while the default converters are shared INSTANCE objects.
                converter = (TableValueConverter) converterClass.newInstance();
            } catch (ClassNotFoundException e) {
                throw new SAXParseException("Unrecognized converter type " + converterClassName
                    + " for column " + columnName, _locator);
            } catch (IllegalAccessException e) {
                throw new SAXParseException("Can't access converter type " + converterClassName
                    + " for column " + columnName, _locator);
            } catch (InstantiationException e) {
                throw new SAXParseException("Can't instantiate converter type " + converterClassName
                    + " for column " + columnName, _locator);
            }
        }
        // If this is a string column, we need to intern it
        if (columnType == String.class) {
            // String columns are wrapped whether their converter is the default or a custom class.
            converter = new InterningStringConverter(converter);
        }
        return converter;
    }

    /**
     * Parses and instantiates a comparator from a given java type
     *
     * @param columnName the name of the column for which we're creating a comparator
     * @param columnType the java class type for the column
     * @param comparatorClassName the java class to use when comparing values;
     *           may be the empty string, in which case the default comparator
     *           for the column's type will be used
     * @return a new instance of the comparator to use
     * @throws SAXParseException if the specified java class type for the comparator
     *           was not found
     */
    private Comparator parseAndCreateComparator(String columnName, Class columnType, String comparatorClassName) throws SAXParseException {
        Comparator comparator = null;
        if (comparatorClassName.length() == 0) {
            // Attempt to use a default comparator
            if (columnType == String.class) {
                // String is tested before Comparable because String is also Comparable. Strings
                // default to a case-insensitive order, and other Comparable types use natural
                // ordering.
                comparator = CaseInsensitiveStringComparator.INSTANCE;
            } else if (Comparable.class.isAssignableFrom(columnType)) {
                comparator = ComparableComparator.INSTANCE;
            }
            if (comparator == null) {
                throw new SAXParseException("No default comparator for column type " + columnType.getName(), _locator);
            }
        } else {
            try {
                Class comparatorClass = Class.forName(comparatorClassName);
                // A custom comparator replaces the default even for String columns, and it is
                // still wrapped below.
                comparator = (Comparator) comparatorClass.newInstance();
            } catch (ClassNotFoundException e) {
                throw new SAXParseException("Unrecognized comparator type " + comparatorClassName
                    + " for column " + columnName, _locator);
            } catch (IllegalAccessException e) {
                throw new SAXParseException("Can't access comparator type " + comparatorClassName
                    + " for column " + columnName, _locator);
            } catch (InstantiationException e) {
                throw new SAXParseException("Can't instantiate comparator type " + comparatorClassName
                    + " for column " + columnName, _locator);
            }
        }
        // The chosen comparator is always wrapped in a reflexive comparator
        return new ReflexiveComparator(comparator);
    }

    private void finishTableType() throws SAXParseException {
        // If a key hasn't been specified for the table type, complain
        if (_currentType.getKeyIndex() == null) {
            // This check runs only at the end of the element, so the key column may appear
            // anywhere inside table-type.
            throw new SAXParseException("A key column must be declared", _locator);
        }

        // Clear the column map
        _currentColumnMap.clear();
    }

    /**
     * Absent attributes become "", so callers test for length zero, never for null.
     */
    private static String getValue(Attributes attributes, String name) {
        String value = attributes.getValue(name);
        if (value == null) {
            value = "";
        } else {
            value = value.trim();
        }
        return value;
    }

}
