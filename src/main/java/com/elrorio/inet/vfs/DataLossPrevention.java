package com.elrorio.inet.vfs;

import java.util.ArrayList;
import java.util.List;

/**
 * Data loss prevention settings of a local resource: an ordered list of rule entries, each naming a rule
 * and the access granted to the files that match it.
 */
public class DataLossPrevention {

    public enum Access {
        ALLOW_ALL, DENY_AD_HOC, DENY_ALL
    }

    public static class Entry {

        private String ruleName;
        private Access access;
        private boolean enabled;

        public Entry() {
            // The default entry has no rule name, denies all access and is enabled.
            this(null, Access.DENY_ALL, true);
        }

        public Entry(String ruleName, Access access, boolean enabled) {
            this.ruleName = ruleName;
            this.access = access;
            this.enabled = enabled;
        }

        public String getRuleName() {
            return ruleName;
        }

        public void setRuleName(String ruleName) {
            this.ruleName = ruleName;
        }

        public Access getAccess() {
            return access;
        }

        public void setAccess(Access access) {
            this.access = access;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Entry)) return false;
            Entry that = (Entry) o;
            // All three fields take part, and null rule names compare equal to each other.
            return enabled == that.enabled && access == that.access
                    && (ruleName == null ? that.ruleName == null : ruleName.equals(that.ruleName));
        }

        @Override
        public int hashCode() {
            // Matches equals: every field feeds the hash, and nulls count as 0.
            int result = ruleName == null ? 0 : ruleName.hashCode();
            result = 31 * result + (access == null ? 0 : access.hashCode());
            return 31 * result + (enabled ? 1 : 0);
        }
    }

    private List<Entry> entries;
    private boolean enabled;

    public DataLossPrevention() {
        // New settings start with no entries and disabled.
        this(new ArrayList<Entry>(), false);
    }

    public DataLossPrevention(List<Entry> entries, boolean enabled) {
        // The list is copied, so later changes to the caller's list are not seen. A null list
        // throws NullPointerException.
        this.entries = new ArrayList<Entry>(entries);
        this.enabled = enabled;
    }

    public List<Entry> getEntries() {
        // Returns the live list, so changes to it alter these settings.
        return entries;
    }

    public void setEntries(List<Entry> entries) {
        // The list is stored as given, so the caller and this object share it.
        this.entries = entries;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
