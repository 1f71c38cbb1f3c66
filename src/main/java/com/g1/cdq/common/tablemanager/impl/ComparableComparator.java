package com.g1.cdq.common.tablemanager.impl;

import java.util.Comparator;

/**
 * This Comparator compares two Comparable values in their natural order.
 */
public class ComparableComparator implements Comparator {
   /**
    * The default instance of this Comparator.
    */
   public static final Comparator INSTANCE = new ComparableComparator();

   public int compare(Object o1, Object o2) {
      return ((Comparable) o1).compareTo(o2);
   }
}
