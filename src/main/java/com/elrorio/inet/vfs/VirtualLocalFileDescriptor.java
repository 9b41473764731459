/*
 * Maps a virtual path onto a real path, adding a create-if-missing flag, a PgpEncryption object
 * and a DataLossPrevention object to the base fields. accept passes the descriptor to a
 * LocalDescriptorProcessor, and copy builds a new descriptor that shares the same setting objects.
 * Equality and hashing use only the virtual path and the real path, so two descriptors that differ
 * only in flags or settings compare equal.
 */
package com.elrorio.inet.vfs;

import com.elrorio.inet.mft.PgpFileKeyProvider;
import com.elrorio.util.Assert;

import java.util.Collections;

public class VirtualLocalFileDescriptor extends VirtualFileDescriptor<LocalDescriptorProcessor> {

    /**
     * Non-null whenever set through a constructor with arguments or a setter; the no-argument
     * constructor leaves it null.
     */
    private String realPath;

    private boolean createIfNotExists;

    private PgpEncryption pgpEncryption;

    private DataLossPrevention dataLossPrevention;

    private static final String[] strings = {decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars(""))};

    public VirtualLocalFileDescriptor(String path, AccessPermissions permissions, boolean secured, boolean denied, boolean indexable,
                                      String realPath, boolean createIfNotExists, PgpEncryption pgpEncryption, DataLossPrevention dataLossPrevention) {
        super(path, permissions, secured, denied, indexable);

        Assert.notNull(realPath);
        this.realPath = realPath;

        this.createIfNotExists = createIfNotExists;

        Assert.notNull(pgpEncryption);
        this.pgpEncryption = pgpEncryption;

        Assert.notNull(dataLossPrevention);
        this.dataLossPrevention = dataLossPrevention;
    }

    /**
     * Defaults: not secured, not denied, indexable, and a DataLossPrevention built from an empty
     * list and false.
     */
    public VirtualLocalFileDescriptor(String path, AccessPermissions permissions, String realPath, boolean createIfNotExists, PgpEncryption pgpEncryption) {
        this(path, permissions, false, false, true, realPath, createIfNotExists, pgpEncryption, new DataLossPrevention(Collections.emptyList(), false));
    }

    /**
     * Leaves path, permissions and realPath null. It sets createIfNotExists to true and gives both
     * setting objects fresh instances, so those are never null. equals and hashCode throw until
     * path and realPath are set.
     */
    public VirtualLocalFileDescriptor() {
        this.createIfNotExists = true;
        this.pgpEncryption = new PgpEncryption(new PgpFileKeyProvider(), false);
        this.dataLossPrevention = new DataLossPrevention(Collections.emptyList(), false);
    }

    /**
     * Shares references to the pgpEncryption and dataLossPrevention instances with the source. The
     * base null checks run again.
     */
    public VirtualLocalFileDescriptor(VirtualLocalFileDescriptor descriptor) {
        this(
                descriptor.getPath(), descriptor.getAccessPermissions(), descriptor.isSecured(), descriptor.isDenied(), descriptor.isIndexable(),
                descriptor.realPath, descriptor.createIfNotExists, descriptor.pgpEncryption, descriptor.dataLossPrevention
        );
    }

    @Override
    public void accept(LocalDescriptorProcessor processor) throws Exception {
        // Double dispatch: the processor receives this concrete type, so it can read the
        // local-only fields.
        processor.processDescriptor(this);
    }

    public VirtualLocalFileDescriptor copy() {
        return new VirtualLocalFileDescriptor(this);
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        Assert.notNull(realPath);
        this.realPath = realPath;
    }

    public String getName() {
        // Returns the whole virtual path, not its last segment.
        return getPath();
    }

    public boolean getCreateIfNotExists() {
        return createIfNotExists;
    }

    public void setCreateIfNotExists(boolean createIfNotExists) {
        this.createIfNotExists = createIfNotExists;
    }

    public PgpEncryption getPgpEncryption() {
        return pgpEncryption;
    }

    public void setPgpEncryption(PgpEncryption pgpEncryption) {
        Assert.notNull(pgpEncryption);
        this.pgpEncryption = pgpEncryption;
    }

    public DataLossPrevention getDataLossPrevention() {
        return dataLossPrevention;
    }

    public void setDataLossPrevention(DataLossPrevention dataLossPrevention) {
        Assert.notNull(dataLossPrevention);
        this.dataLossPrevention = dataLossPrevention;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a plain instance, even
        // when the paths match.
        if (o == null || getClass() != o.getClass()) return false;
        VirtualLocalFileDescriptor descriptor = (VirtualLocalFileDescriptor) o;
        if (!this.path.equals(descriptor.path)) return false;
        if (!this.realPath.equals(descriptor.realPath)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = this.path.hashCode();
        // Combines the hashes as 31 times the path hash plus the realPath hash, matching the
        // fields that equals compares.
        result = 31 * result + this.realPath.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Prints only this class's four fields; the base fields are not included.
        return strings[3] + this.realPath + '\'' + strings[2] + this.createIfNotExists + strings[0] + this.pgpEncryption + strings[1] + this.dataLossPrevention + '}';
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input gets XORed here; empty and longer strings are copied
            // unchanged.
            chars[0] ^= 0x28;
        }
        return chars;
    }

    // Decodes an obfuscated string constant
    private static String decode(char[] chars) {
        // The key cycles every five positions, so index 6 uses the case 1 key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
