/*
 * Chain of file-list filters in which each filter transforms the list and hands its result on to
 * the next one.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.FileInfo;

import java.util.List;

/**
 * Filter over a file list that can be chained to a next filter.
 *
 */
public class ListFilter {

   private ListFilter next;

   public ListFilter(ListFilter next) {
      setNext(next);
   }

   public ListFilter() {
      super();
   }

   public ListFilter getNext() {
      return next;
   }

   public void setNext(ListFilter next) {
      this.next = next;
   }

   /**
    * Runs filterItems first and then recurses into next, so filters apply in chain order and a
    * null next ends the chain.
    */
   public List<FileInfo> filter(List<FileInfo> list) {
      list = filterItems(list);
      if (next != null) {
         list = next.filter(list);
      }
      return list;
   }

   protected List<FileInfo> filterItems(List<FileInfo> items) {
      return items;
   }
}
