package com.g1.cdq.common.tablemanager.impl;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Delegates events handed from the XML event handler to the helpers for
 * added and deleted entries, and builds the modified table from their data
 */
public class XmlUserModifiedTableDataHandler extends DefaultHandler {

    private XmlFlatTableDataHelper _addedEntriesFlatDataHelper;
    private XmlFlatTableDataHelper _deletedEntriesFlatDataHelper;
    private RowIndexer _destinationIndexer;
    private RowIndexer _sourceIndexer;
    private DeletedRowFilter _rowFilter;
    private DeletedEntryGroupBuilder _entryGroupBuilder;
    /**
     * This is false at first, so text outside added-entries goes to the deleted-entries helper.
     */
    private boolean _isBuildingAddedEntries;
    private boolean _hasAddedSourceEntries;

    /**
     * Creates a new instance of this class
     *
     * @param destinationIndexer the indexer class used to reconstruct the table
     *      after modifications; initially empty
     * @param sourceIndexer the indexer containing the pre-modification source
     *      data
     * @param rowFactory the factory to use when creating the modification
     *     rows
     * @param tableType the type of data stored
     */
    public XmlUserModifiedTableDataHandler(RowIndexer destinationIndexer, RowIndexer sourceIndexer, MutableTableRowFactory rowFactory, TableType tableType) {
        _destinationIndexer = destinationIndexer;
        _sourceIndexer = sourceIndexer;
        _rowFilter = new DeletedRowFilter();
        // Deleted rows flow through the group builder into _rowFilter, which is later used when
        // copying source rows.
        _entryGroupBuilder = new DeletedEntryGroupBuilder(_rowFilter);

        // Added entries must provide values for columns without defaults;
        // deleted entries are not checked
        _addedEntriesFlatDataHelper = new XmlFlatTableDataHelper(new RowIndexerBuilder(destinationIndexer, rowFactory), true);
        // Both helpers share one table type, and it is set only once, so their row counts add up
        // across blocks.
        _addedEntriesFlatDataHelper.setTableType(tableType);
        _deletedEntriesFlatDataHelper = new XmlFlatTableDataHelper(_entryGroupBuilder, false);
        _deletedEntriesFlatDataHelper.setTableType(tableType);
    }

    /**
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.equals("added-entries")) {
            finishAddedEntries();
        } else if (localName.equals("deleted-entries")) {
            finishDeletedEntries();
        } else if (localName.equals("deleted-entry-group")) {
            // Each deleted-entry-group is finished on its own. Because finish() resets the header,
            // every group must begin with its own header line.
            finishDeletedEntryGroup();
        }
    }

    /**
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        if (_isBuildingAddedEntries) {
            _addedEntriesFlatDataHelper.characters(ch, start, length);
        } else {
            _deletedEntriesFlatDataHelper.characters(ch, start, length);
        }
    }

    /**
     * @see org.xml.sax.helpers.DefaultHandler#setDocumentLocator(org.xml.sax.Locator)
     */
    @Override
    public void setDocumentLocator(Locator locator) {
        super.setDocumentLocator(locator);
        _addedEntriesFlatDataHelper.setDocumentLocator(locator);
        _deletedEntriesFlatDataHelper.setDocumentLocator(locator);
    }

    /**
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equals("added-entries")) {
            startAddedEntries(attributes);
        } else if (localName.equals("deleted-entries")) {
            startDeletedEntries(attributes);
        }
    }

    private void startAddedEntries(Attributes attributes) throws SAXException {
        // The source rows are copied before any added rows reach the destination.
        addSourceEntriesIfNecessary();
        String delimiterCharacter = getAttribute(attributes, "delimiter-character");
        _addedEntriesFlatDataHelper.setDelimiterCharacter(delimiterCharacter);
        _isBuildingAddedEntries = true;
    }

    private void finishAddedEntries() throws SAXException {
        _addedEntriesFlatDataHelper.finish();
    }

    private void startDeletedEntries(Attributes attributes) throws SAXException {
        String delimiterCharacter = getAttribute(attributes, "delimiter-character");
        _deletedEntriesFlatDataHelper.setDelimiterCharacter(delimiterCharacter);
        // All character data from here on goes to the deleted-entries helper until the next
        // added-entries.
        _isBuildingAddedEntries = false;
    }

    private void finishDeletedEntries() throws SAXException {
        // Once the deleted entries are known, copy the source rows they don't filter out
        addSourceEntriesIfNecessary();
    }

    /**
     * The source rows are copied at most once, at whichever comes first: the start of
     * added-entries or the end of deleted-entries. If neither element appears, no source rows are
     * copied.
     */
    private void addSourceEntriesIfNecessary() {
        if (! _hasAddedSourceEntries) {
            _destinationIndexer.addIndexedRows(_sourceIndexer, _rowFilter);
            _hasAddedSourceEntries = true;
        }
    }

    private void finishDeletedEntryGroup() throws SAXException {
        _deletedEntriesFlatDataHelper.finish();
    }

    /**
     * An absent delimiter-character becomes "", which setDelimiterCharacter rejects with a parse
     * exception.
     */
    private static String getAttribute(Attributes attributes, String name) {
        String value = attributes.getValue(name);
        if (value == null) {
            value = "";
        } else {
            value = value.trim();
        }
        return value;
    }

}
