package com.g1.cdq.common.tablemanager.impl;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads base and extension table data files into a BaseTableDataBuilder. The root element names
 * the extension and license code of the file's rows; each table element holds the flat data of
 * one table type, a header line and then data lines.
 */
public class XmlBaseTableDataHandler extends DefaultHandler {

    private BaseTableDataBuilder _dataBuilder;
    /**
     * A new helper serves each table block, and none is kept between them, so text outside a
     * table and state left by a failed file are dropped.
     */
    private XmlFlatTableDataHelper _flatDataHelper;
    private String _extensionName;
    private String _licenseCode;
    private Locator _locator;

    /**
     * Creates a new instance of this class
     *
     * @param dataBuilder the builder the rows of every parsed file are added to
     */
    public XmlBaseTableDataHandler(BaseTableDataBuilder dataBuilder) {
        _dataBuilder = dataBuilder;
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
     * @see org.xml.sax.helpers.DefaultHandler#startDocument()
     */
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        _flatDataHelper = null;
    }

    /**
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equals("table-data")) {
            _extensionName = attributes.getValue("extension-name");
            _licenseCode = attributes.getValue("license-code");
        } else if (localName.equals("table")) {
            startTable(attributes);
        }
    }

    /**
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.equals("table")) {
            _flatDataHelper.finish();
            _flatDataHelper = null;
        }
    }

    /**
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        if (_flatDataHelper != null) {
            _flatDataHelper.characters(ch, start, length);
        }
    }

    /**
     * setTableType comes first, since it starts a new row factory for the segment set after it.
     */
    private void startTable(Attributes attributes) throws SAXException {
        String tableName = attributes.getValue("name");
        TableType tableType = _dataBuilder.setTableType(tableName);
        if (tableType == null) {
            throw new SAXParseException("Unknown table type " + tableName, _locator);
        }
        _dataBuilder.setExtensionName(_extensionName);
        _dataBuilder.setLicenseCode(_licenseCode);

        // Base data is checked for defaults like added entries
        _flatDataHelper = new XmlFlatTableDataHelper(_dataBuilder, true);
        _flatDataHelper.setDocumentLocator(_locator);
        _flatDataHelper.setTableType(tableType);
        String delimiterCharacter = attributes.getValue("delimiter-character");
        _flatDataHelper.setDelimiterCharacter(delimiterCharacter == null ? "" : delimiterCharacter.trim());
    }
}
