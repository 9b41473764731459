/*
 * Holds keyword and document-count pairs in a set ordered by TagCloudComparator, highest count
 * first, and keeps a running total of the counts. add inserts a new entry and raises the total.
 * remove drops every entry whose keyword matches exactly and lowers the total by each removed
 * count. Iteration walks the entries in comparator order, straight from the underlying set.
 */
package com.elrorio.inet.mft.subsystems.tagging.web;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

@SuppressObfuscation
public class TagCloud implements Iterable<TagCloud.Entry> {

    /**
     * This TreeSet takes its ordering, and its test for duplicates, from TagCloudComparator and
     * not from the entries' own compareTo.
     */
    private final SortedSet<Entry> entries = new TreeSet<Entry>(new TagCloudComparator());
    /**
     * Sum of the counts passed to add, minus the counts of entries taken out by remove.
     */
    private int totalDocuments;

    public void add(String keyword, int documentCount) {
        entries.add(new TagCloudEntry(keyword, documentCount));
        totalDocuments += documentCount;
    }

    public boolean remove(String keyword) {
        boolean removed = false;
        synchronized (entries) {
            // The whole set is scanned instead of stopping at the first match. Entries ("a",3) and
            // ("a",5) are therefore both removed and the total drops by 8. The keyword match is
            // case-sensitive.
            for (Iterator<Entry> iterator = entries.iterator(); iterator.hasNext(); ) {
                Entry next = iterator.next();
                if (next.getKeyword().equals(keyword)) {
                    iterator.remove();
                    totalDocuments -= next.getDocumentCount();
                    removed = true;
                }
            }
        }
        return removed;
    }

    public Iterator<Entry> iterator() {
        return entries.iterator();
    }

    public int getTotalDocuments() {
        return totalDocuments;
    }

    /**
     * Package-private contract for an entry. Redeclaring equals and hashCode makes value equality
     * part of what implementers provide.
     */
    @SuppressObfuscation
    interface Entry extends Comparable<Entry> {

        String getKeyword();

        Integer getDocumentCount();

        boolean equals(Object o);

        int hashCode();

    }

    /**
     * Non-static inner class with a private constructor, so instances come only from TagCloud.add.
     */
    public class TagCloudEntry implements Entry {

        private final String keyword;
        private final int documentCount;

        private TagCloudEntry(String keyword, int documentCount) {
            Assert.notNull(keyword);
            this.keyword = keyword;
            this.documentCount = documentCount;
        }

        public String getKeyword() {
            return keyword;
        }

        public Integer getDocumentCount() {
            return documentCount;
        }

        /**
         * Sorts ascending by count, the reverse of TagCloudComparator. The TreeSet above never
         * calls this because it was given a comparator.
         */
        public int compareTo(Entry entry) {
            return Integer.signum(documentCount - entry.getDocumentCount());
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            TagCloudEntry that = (TagCloudEntry) o;

            // Equality needs the same class, the same count and a case-sensitive keyword match.
            if (documentCount != that.documentCount) {
                return false;
            }
            if (!keyword.equals(that.keyword)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = keyword.hashCode();
            // Computed as 31 times the keyword hash plus the count, from the same fields that
            // equals compares.
            result = 31 * result + documentCount;
            return result;
        }
    }
}
