/*
 * Orders two strings by lowercasing and comparing their characters one position at a time, falling
 * back to length when one string is a prefix of the other.
 */
package com.g1.cdq.common.tablemanager.impl;

import java.util.Comparator;

/**
 * This Comparator compares two strings in a case-insensitive manner.
 */
public class CaseInsensitiveStringComparator implements Comparator {
   /**
    * The default instance of this Comparator.
    */
   public static final Comparator INSTANCE = new CaseInsensitiveStringComparator();

   public int compare(Object o1, Object o2) {
      String s1 = (String) o1;
      String s2 = (String) o2;

      char []chars1 = s1.toCharArray();
      char []chars2 = s2.toCharArray();

      int result = 0;
      int maxLen = Math.min(chars1.length, chars2.length);

      char c1, c2;
      // The loop stops at the first differing pair, whose difference is the result; for "abc"
      // against "ABD" that is 'c' - 'd' = -1.
      for (int i = 0; result == 0 && i < maxLen; i++) {
         c1 = Character.toLowerCase(chars1[i]);
         c2 = Character.toLowerCase(chars2[i]);
         result = c1 - c2;
      }

      // For "ab" against "ABC" no pair differs, so the shorter string sorts first: 2 - 3 = -1.
      if (result == 0) {
         result = chars1.length - chars2.length;
      }

      return result;
   }
}
