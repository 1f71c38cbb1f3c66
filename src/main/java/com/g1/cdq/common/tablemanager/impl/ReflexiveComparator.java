/*
 * Wraps another Comparator and returns 0 for identical references without consulting it; all other
 * pairs go to the delegate.
 */
package com.g1.cdq.common.tablemanager.impl;

import java.util.Comparator;

class ReflexiveComparator implements Comparator {
   private Comparator _delegate;

   ReflexiveComparator(Comparator delegate) {
      _delegate = delegate;
   }

   public int compare(Object o1, Object o2) {
      if (o1 == o2) {
         return 0;
      }
      else {
         return _delegate.compare(o1, o2);
      }
   }
}
