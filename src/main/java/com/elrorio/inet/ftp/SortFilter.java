/*
 * List filter that sorts file entries with a comparator, a FileInfoNameComparator by default,
 * before the chain moves to the next filter.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * List filter that sorts the list with a comparator.
 *
 */
public class SortFilter extends ListFilter {

   private final Comparator<FileInfo> comparator;

   public SortFilter(Comparator<FileInfo> comparator, ListFilter next) {
      super(next);
      Assert.notNull(comparator);
      this.comparator = comparator;
   }

   public SortFilter(ListFilter next) {
      this(new FileInfoNameComparator(), next);
   }

   public SortFilter(Comparator<FileInfo> comparator) {
      this(comparator, null);
   }

   public SortFilter() {
      this(new FileInfoNameComparator());
   }

   protected List<FileInfo> filterItems(List<FileInfo> items) {
      // Sorts the given list in place and returns that same list, so an unmodifiable list throws
      // UnsupportedOperationException; the sort is stable.
      Collections.sort(items, comparator);
      return items;
   }
}
