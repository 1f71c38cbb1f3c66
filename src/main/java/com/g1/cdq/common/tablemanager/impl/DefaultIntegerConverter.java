package com.g1.cdq.common.tablemanager.impl;

import com.g1.cdq.common.tablemanager.TableValueConverter;

/**
 * This TableValueConverter converts a value into an Integer.
 */
public class DefaultIntegerConverter implements TableValueConverter {
   /** The default instance of this TableValueConverter */
   public static final TableValueConverter INSTANCE = new DefaultIntegerConverter();

   /**
    * Private so the shared INSTANCE is the only instance.
    */
   private DefaultIntegerConverter() {
   }

   /**
    * Converts the given String to an integer.
    *
    * @param value A non-null String to parse into an Integer.
    *
    * @return an Integer value for the specified String, or null
    * if the String is whitespace.
    *
    * @throws NumberFormatException if value is not a parsable
    * Integer value. See {@link Integer#valueOf} for details.
    */
   public Object convertValue(String value) {
      // Integer.valueOf rejects surrounding spaces, so trimming lets " 42 " parse as 42, and blank
      // input returns null.
      value = value.trim();
      if (value.length() == 0) {
         return null;
      }
      return Integer.valueOf(value);
   }
}
