package com.g1.cdq.common.tablemanager.impl;

import com.g1.cdq.common.tablemanager.TableRow;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * This TableRowFilter filters a small number of rows based on
 * multiple keys and their order of deletion.
 * <p/>
 * The following example illustrates potential use cases for this
 * filter. Consider the following three entries that need to be removed
 * from a table:
 * <pre>
 *    <delete state="CA" county="1"/>
 *    <delete state="CA" county="3" fips="06067"/>
 *    <delete state="CA" county="5" fips="06069"/>
 * </pre>
 * The following would NOT delete a row for state CA, county 1:
 * <pre>
 *
 *    <add state="CA" county="1" fips="06067"/>
 *    <delete state="CA" county="1"/>
 *    <delete state="CA" county="3" fips="06067"/>
 *    <delete state="CA" county="5" fips="06069"/>
 *    <add state="CA" county="1" fips="06067"/>
 * </pre>
 * To ensure that order is maintained, all deletes are grouped by
 * the set of entries used to perform the delete. Now, entries
 * are only removed from the table if they match an entry in the group
 * and the entry group was defined AFTER the entry was added. For example,
 *
 * <pre>
 * <add state="CA" county="1" fips="06067"/> // we're added
 * <delete state="CA" county="1"/>          // new group, delete us
 * <add state="CA" county="1" fips="06067"/> // we stay now
 * </pre>
 */
public class DeletedRowFilter implements TableRowFilter {
   /**
    * Groups are kept in creation order, one per run of deletes sharing a column set.
    */
   private List _entryGroups;

   /**
    * Constructs a DeletedRowFilter.
    */
   public DeletedRowFilter() {
      _entryGroups = new ArrayList();
   }

   /**
    * Returns a flag indicating whether the row matches none of the
    * entry groups in this filter.
    *
    * @param tableRow the TableRow to filter; may not be null.
    *
    * @return true if tableRow should be included; false otherwise.
    */
   public boolean accept(TableRow tableRow) {
      // The row is rejected as soon as any group holds its values for that group's columns;
      // scanning stops at the first match.
      Iterator iter = _entryGroups.iterator();
      boolean deleteRow = false;
      while (iter.hasNext() && !deleteRow) {
         DeletedEntryGroup group = (DeletedEntryGroup) iter.next();
         deleteRow = group.isIncluded(tableRow);
      }
      return !deleteRow;
   }

   /**
    * Creates a new group of deleted entries.
    *
    * @param columns the columns that define this entry group; may not be null.
    *
    * @return the entry group
    */
   public DeletedEntryGroup createEntryGroup(TableType.TableTypeColumn[] columns) {
      // The group is registered before it is returned, so entries added later affect accept
      // immediately.
      DeletedEntryGroup group = new DeletedEntryGroup(columns);
      _entryGroups.add(group);
      return group;
   }

   /**
    * This entry group contains a group of columns that define a
    * filter on the underlying Table.
    */
   public class DeletedEntryGroup {
      private TableType.TableTypeColumn[] _columns;
      private Set _entries;

      private DeletedEntryGroup(TableType.TableTypeColumn[] columns) {
         _columns = columns;
         // EntryComparator compares value arrays element by element rather than by identity, so
         // contains finds the arrays built fresh in isIncluded.
         _entries = new TreeSet(new EntryComparator());
      }

      /**
       * Gets the groups columns.
       *
       * @return the columns in this group.
       */
      public TableType.TableTypeColumn[] getColumns() {
         return _columns;
      }

      /**
       * Returns a flag indicating whether the specified tableRow matches
       * any entries.
       *
       * @param tableRow the TableRow to search
       *
       * @return true if the deleted group contains the specified tableRow;
       * false otherwise.
       */
      public boolean isIncluded(TableRow tableRow) {
         // Values are gathered in the group's column order, matching the arrays given to addEntry.
         Object[] values = new Object[_columns.length];
         for (int i = 0; i < _columns.length; i++) {
            values[i] = tableRow.get(_columns[i]);
         }
         return _entries.contains(values);
      }

      /**
       * Adds an entry to the list of deleted records for this group.
       *
       * @param values the values for this entry; may not be null.
       */
      public void addEntry(Object[] values) {
         // The comparator reads both arrays up to the column count, so lengths must match.
         if (values.length != _columns.length) {
            throw new IllegalArgumentException("Number of entry values must " +
                "match number of entry group columns");
         }
         // An entry equal under the comparator to an existing one is not added again.
         _entries.add(values);
      }

      private class EntryComparator implements Comparator {
         public int compare(Object o1, Object o2) {
            Object[] arr1 = (Object[]) o1;
            Object[] arr2 = (Object[]) o2;

            int result = 0;
            for (int i = 0; i < _columns.length && result == 0; i++) {
               // Null sorts before any value and two nulls are equal, so a null entry value
               // matches only rows that are null in that column; non-null pairs use the column's
               // comparator.
               if (arr1[i] != null && arr2[i] == null) {
                  result = 1;
               }
               else if (arr1[i] == null && arr2[i] != null) {
                  result = -1;
               }
               else if (arr1[i] == null && arr2[i] == null) {
                  result = 0;
               }
               else {
                  result = _columns[i].getComparator().compare(arr1[i],
                                                               arr2[i]);
               }
            }
            return result;
         }
      }
   }
}
