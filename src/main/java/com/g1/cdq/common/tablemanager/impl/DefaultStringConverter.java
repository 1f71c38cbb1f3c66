package com.g1.cdq.common.tablemanager.impl;

import com.g1.cdq.common.tablemanager.TableValueConverter;

/**
 * This TableValueConverter converts a String value into a String value
 * with no computational overhead.
 */
public class DefaultStringConverter implements TableValueConverter {
   /** The default instance of this TableValueConverter */
   public static final TableValueConverter INSTANCE = new DefaultStringConverter();

   private DefaultStringConverter() {
   }

   /**
    * Converts the given value into a String. Since this method
    * is used to convert a String, it simply returns the given value.
    *
    * @param value A String.
    *
    * @return value
    */
   public Object convertValue(String value) {
      // The same reference comes back unchanged; whitespace is kept, unlike the numeric
      // converters, which trim.
      return value;
   }
}
