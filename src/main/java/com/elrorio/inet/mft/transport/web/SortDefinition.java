/*
 * Describes how a list is sorted: which bean property, whether string comparison ignores case, and
 * whether the order is ascending; Mutable is a settable implementation.
 */
package com.elrorio.inet.mft.transport.web;

import com.elrorio.util.event.AbstractEvent;

public interface SortDefinition {
    String getProperty();

    boolean isIgnoreCase();

    boolean isAscending();

    /**
     * Plain holder whose constructor goes through the setters, so a null property is stored as an
     * empty string from the start.
     */
    public static class Mutable implements SortDefinition {
        private String property;
        private boolean ignoreCase;
        private boolean ascending;

        public Mutable(final String property, final boolean ignoreCase, final boolean ascending) {
            boolean toggled = DataAccessObject.DAOException.toggled;
            this.setProperty(property);
            this.setIgnoreCase(ignoreCase);
            this.setAscending(ascending);
            if (AbstractEvent.flipped) {
                DataAccessObject.DAOException.toggled = !toggled;
            }

        }

        public String getProperty() {
            return this.property;
        }

        /**
         * Null becomes "", so getProperty never returns null.
         */
        public void setProperty(final String name) {
            this.property = name != null ? name : "";
        }

        public boolean isIgnoreCase() {
            return this.ignoreCase;
        }

        public void setIgnoreCase(final boolean ignoreCase) {
            this.ignoreCase = ignoreCase;
        }

        public void setAscending(final boolean ascending) {
            this.ascending = ascending;
        }

        public boolean isAscending() {
            return this.ascending;
        }
    }
}
