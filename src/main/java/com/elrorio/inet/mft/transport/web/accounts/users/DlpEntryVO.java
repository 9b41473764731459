/*
 * Exposes a data loss prevention entry to the web layer as a flat value holding a derived id, the
 * rule name, the access name and the enabled flag, all read at creation. The id is the MD5 hash of
 * the entry's hashCode in hex. Finder recomputes that hash for each candidate entry, so an id
 * handed out earlier finds its entry again only while that entry's hashCode stays the same.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.util.MD5;
import com.elrorio.inet.vfs.DataLossPrevention;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.functor.UnaryPredicate;

@SuppressObfuscation
public class DlpEntryVO {

    public static DlpEntryVO valueOf(DataLossPrevention.Entry entry) {
        DlpEntryVO vo = new DlpEntryVO(generateId(entry));
        vo.rule = entry.getRuleName();
        vo.access = entry.getAccess().name();
        vo.enabled = entry.isEnabled();
        return vo;
    }

    /**
     * Two entries with equal hashCode values get the same id, and Finder cannot tell them apart.
     */
    private static String generateId(DataLossPrevention.Entry entry) {
        return new MD5(Integer.toHexString(entry.hashCode())).getHash();
    }

    private final String id;
    private String rule;
    private String access;
    private boolean enabled;

    private DlpEntryVO(String id) {
        Assert.isValidString(id);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getRule() {
        return rule;
    }

    public String getAccess() {
        return access;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Equality and hashing use only the id, so VOs of entries that share a hashCode compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DlpEntryVO that = (DlpEntryVO) o;

        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public static class Finder extends UnaryPredicate<DataLossPrevention.Entry> {

        private final String id;

        public Finder(String id) {
            Assert.notNull(id);
            this.id = id;
        }

        @Override
        public boolean evaluate(DataLossPrevention.Entry entry) {
            return id.equals(generateId(entry));
        }
    }
}
