package com.g1.cdq.common.tablemanager.impl;

import com.g1.cdq.common.tablemanager.TableValueConverter;

/**
 * This TableValueConverter converts a value into a Double.
 */
public class DefaultDoubleConverter implements TableValueConverter {
   /** The default instance of this TableValueConverter */
   public static final TableValueConverter INSTANCE = new DefaultDoubleConverter();

   /**
    * Private so the shared INSTANCE is the only instance.
    */
   private DefaultDoubleConverter() {
   }

   /**
    * Converts the given value into a Double. If value is all whitespace,
    * return null.
    *
    * @param value A non-null String to parse into a Double.
    *
    * @return a Double instance for the specified String, or null
    * if the String is whitespace.
    *
    * @throws NumberFormatException if value is not a parsable
    * Double value. See {@link Double#valueOf} for details.
    */
   public Object convertValue(String value) {
      // Trimming first means blank input returns null instead of reaching Double.valueOf, which
      // would throw on it.
      value = value.trim();
      if (value.length() == 0) {
         return null;
      }
      return Double.valueOf(value);
   }
}
