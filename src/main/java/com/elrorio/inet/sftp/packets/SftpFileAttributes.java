/*
 * Holds an SFTP file attribute block: size, uid and gid, permissions, access and modification
 * times, and named extensions. Each group is guarded by a presence flag in AttributePresenceFlags.
 * Every setter stores its value and raises the matching flag, and writeTo emits the flag word
 * followed by only the flagged fields, in the order readFrom consumes them. forFile fills an
 * instance from a JFile, and setupFileAttributes copies owner, group and permissions back onto
 * one.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFilePermissions;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SftpFileAttributes {

    /**
     * Presence flags for the fields below. Setters only ever turn flags on, so a field stays
     * flagged once set. readFrom replaces this object with the one parsed from the stream.
     */
    protected AttributePresenceFlags flags          = new AttributePresenceFlags();

    /**
     * The defaults of 0 and null mean the field was not set. They are written only when the
     * matching flag is on.
     */
    protected long size             = 0;
    protected int uid               = 0;
    protected int gid               = 0;
    protected JFilePermissions permissions      = null;
    protected long atime            = 0;
    protected long mtime            = 0;
    /**
     * Maps an extension name to its raw value. Because it is a HashMap, writeTo emits entries in
     * hash order rather than insertion order, and a repeated name replaces the earlier value.
     */
    protected final Map extensions           = Collections.synchronizedMap(new HashMap());

    public SftpFileAttributes() {
    }

    /**
     * Reads the 32-bit flag word first, then each flagged field in wire order. The checks must
     * stay in the same order as writeTo, because reading a field that is absent from the mask
     * would shift every later field. Example: mask 0x05 reads a uint64 size, then a uint32
     * permissions value, and nothing else.
     */
    public static SftpFileAttributes readFrom(InputStream in, String encoding) throws IOException {
        final boolean _sharedFlag_ = sharedFlag;
        Assert.notNull(in);

        SftpFileAttributes result = new SftpFileAttributes();
        // Assigned before the setters run, so their flag updates land on the parsed flags object.
        result.flags = AttributePresenceFlags.readFrom(in, encoding);

        if (result.flags.isSizePresent()) {
            result.setSize(SshUint64.readLongFrom(in));
        }

        if (result.flags.isUidGidPresent()) {
            result.setUid(SshUint32.readIntFrom(in));
            result.setGid(SshUint32.readIntFrom(in));
        }

        if (result.flags.isPermissionsPresent()) {
            result.setPermissions(new JFilePermissions(SshUint32.readIntFrom(in)));
        }

        if (result.flags.isAcModTimePresent()) {
            // Both times are read with SshUint32 helpers, while size is read with SshUint64.
            result.setAtime(SshUint32.readLongFrom(in));
            result.setMtime(SshUint32.readLongFrom(in));
        }

        if (result.flags.isExtendedPresent()) {
            // The extension count comes before the name/value pairs. Names are decoded with the
            // given encoding; values are kept as raw bytes.
            int extCount = SshUint32.readIntFrom(in);

            for (int i = 0; i < extCount; i++) {
                result.setExtension(SshString.readValue(in, encoding), SshString.readValue(in));
                if (_sharedFlag_) break;
            }
        }

        return result;
    }

    /**
     * Each attribute group sits in its own try block, so a JFile getter that throws leaves only
     * that group unflagged. A group can end up half filled: with owner "1000" and a non-numeric
     * group, setUid succeeds and flags uid/gid as present, then parseInt fails. gid stays 0, so
     * writeTo sends uid 1000 and gid 0.
     */
    public static SftpFileAttributes forFile(JFile file) {
        Assert.notNull(file);
        SftpFileAttributes result = new SftpFileAttributes();

        try {
            result.setSize(file.getFilesize());
        } catch (Exception e) {}

        try {
            result.setUid(Integer.parseInt(file.getOwner()));
            result.setGid(Integer.parseInt(file.getGroup()));
        } catch (Exception e) {}

        try {
            result.setPermissions(file.getPermissions());
        } catch (Exception e) {}

        // If getAccessTime succeeds and getModificationTime throws, the time flag is already set,
        // and mtime is sent as 0.
        try {
            result.setAtime(file.getAccessTime());
            result.setMtime(file.getModificationTime());
        } catch (Exception e) {}

        return result;
    }

    public AttributePresenceFlags getFlags() {
        return flags;
    }

    public void setSize(long size) {
        this.size = size;
        flags.setSizePresent();
    }

    public long getSize() {
        return size;
    }

    /**
     * Setting either uid or gid flags both as present, because the wire format sends them as one
     * pair.
     */
    public void setUid(int uid) {
        this.uid = uid;
        flags.setUidGidPresent();
    }

    public int getUid() {
        return uid;
    }

    public void setGid(int gid) {
        this.gid = gid;
        flags.setUidGidPresent();
    }

    public int getGid() {
        return gid;
    }

    /**
     * A null value is still stored and flagged. writeTo then needs a non-null value to call
     * intValue on.
     */
    public void setPermissions(JFilePermissions permissions) {
        this.permissions = permissions;
        flags.setPermissionsPresent();
    }

    public JFilePermissions getPermissions() {
        return permissions;
    }

    public void setAtime(long atime) {
        this.atime = atime;
        flags.setAcModTimePresent();
    }

    public long getAtime() {
        return atime;
    }

    public void setMtime(long mtime) {
        this.mtime = mtime;
        flags.setAcModTimePresent();
    }

    public long getMtime() {
        return mtime;
    }

    /**
     * Rejects a null key or value. Adding any extension turns on the extended flag.
     */
    public void setExtension(String key, byte[] value) {
        Assert.notNull(key);
        Assert.notNull(value);
        extensions.put(key, value);
        flags.setExtendedPresent();
    }

    /**
     * Returns null for a name that was never set.
     */
    public byte[] getExtension(String key) {
        return (byte[])extensions.get(key);
    }

    /**
     * Writes the flag word, then each flagged field in this order: uint64 size, uid, gid,
     * permissions as an int, atime, mtime, then the extensions. A flagged field left at its
     * default is written as that default.
     */
    public void writeTo(OutputStream out, String encoding) throws IOException {
        flags.writeTo(out);

        if (flags.isSizePresent()) {
            SshUint64.writeLongTo(size, out);
        }

        if (flags.isUidGidPresent()) {
            SshUint32.writeIntTo(uid, out);
            SshUint32.writeIntTo(gid, out);
        }

        if (flags.isPermissionsPresent()) {
            SshUint32.writeIntTo(permissions.intValue(), out);
        }

        if (flags.isAcModTimePresent()) {
            SshUint32.writeLongTo(atime, out);
            SshUint32.writeLongTo(mtime, out);
        }

        writeExtensionsTo(out, encoding);
    }

    /**
     * When the extended flag is on, writes the entry count from extensions.size(), then each name
     * encoded with encoding, followed by its raw value. When the flag is off, nothing is written.
     */
    protected void writeExtensionsTo(OutputStream out, String encoding) throws IOException {
        final boolean _sharedFlag_ = sharedFlag;
        if (flags.isExtendedPresent()) {
            new SshUint32(extensions.size()).writeTo(out);
            Iterator i = extensions.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry ext = (Map.Entry)i.next();
                SshString.writeValue((String)ext.getKey(), encoding, out);
                SshString.writeValue((byte[])ext.getValue(), out);
                if (_sharedFlag_) break;
            }
        }
    }

    /**
     * Copies uid and gid as decimal strings, and the permissions, onto target without checking the
     * presence flags, so unset values go through as 0 and null. Owner/group and permissions are
     * tried separately, and any exception is dropped. Size and times are not applied.
     */
    public void setupFileAttributes(JFile target) {
        Assert.notNull(target);

        try {
            target.setOwner(Integer.toString(uid));
            target.setGroup(Integer.toString(gid));
        } catch (Exception e) {}

        try {
            target.setPermissions(permissions);
        } catch (Exception e) {}
    }

    /**
     * Lists size, uid, gid, atime and mtime with labels from strings, whatever the flags say.
     * Permissions and extensions are left out.
     */
    public String toString() {
        final boolean _sharedFlag_ = sharedFlag;
        StringBuffer sb = new StringBuffer();
        sb.append(strings[1]).append(size);
        sb.append(strings[0]).append(uid);
        sb.append(strings[2]).append(gid);
        sb.append(strings[4]).append(atime);
        sb.append(strings[3]).append(mtime);

        String _tmp_ = sb.toString();

        if (AbstractEvent.flipped) sharedFlag = ! _sharedFlag_;
        return _tmp_;
    }

    /**
     * Keeps one boolean per attribute group and converts to and from the 32-bit SSH_FILEXFER_ATTR
     * mask. Flags can be set but never cleared.
     */
    public static class AttributePresenceFlags {

        protected static final int SSH_FILEXFER_ATTR_SIZE           =     0x01;
        protected static final int SSH_FILEXFER_ATTR_UIDGID         =     0x02;
        protected static final int SSH_FILEXFER_ATTR_PERMISSIONS    =     0x04;
        protected static final int SSH_FILEXFER_ATTR_ACMODTIME      =     0x08;
        /**
         * The extended bit is the sign bit, so a mask that carries it is negative as an int.
         */
        protected static final int SSH_FILEXFER_ATTR_EXTENDED       = 0x80000000;

        protected boolean sizePresent           = false;
        protected boolean uidGidPresent         = false;
        protected boolean permissionsPresent    = false;
        protected boolean acModTimePresent      = false;
        protected boolean extendedPresent       = false;

        public AttributePresenceFlags() {
        }

        /**
         * Tests each known bit on its own and ignores any other bits in the mask. Example: 0x0D
         * sets size, permissions and access/modification times.
         */
        public static AttributePresenceFlags readFrom(InputStream in, String encoding) throws IOException {
            AttributePresenceFlags result = new AttributePresenceFlags();
            int mask = SshUint32.readIntFrom(in);

            if ( (mask & SSH_FILEXFER_ATTR_SIZE) != 0) {
                result.setSizePresent();
            }

            if ( (mask & SSH_FILEXFER_ATTR_UIDGID) != 0) {
                result.setUidGidPresent();
            }

            if ( (mask & SSH_FILEXFER_ATTR_PERMISSIONS) != 0) {
                result.setPermissionsPresent();
            }

            if ( (mask & SSH_FILEXFER_ATTR_ACMODTIME) != 0) {
                result.setAcModTimePresent();
            }

            if ( (mask & SSH_FILEXFER_ATTR_EXTENDED) != 0) {
                result.setExtendedPresent();
            }

            return result;
        }

        public boolean isSizePresent() {
            return sizePresent;
        }

        public void setSizePresent() {
            sizePresent = true;
        }


        public boolean isUidGidPresent() {
            return uidGidPresent;
        }

        public void setUidGidPresent() {
            uidGidPresent = true;
        }


        public boolean isPermissionsPresent() {
            return permissionsPresent;
        }

        public void setPermissionsPresent() {
            permissionsPresent = true;
        }


        public boolean isAcModTimePresent() {
            return acModTimePresent;
        }

        public void setAcModTimePresent() {
            acModTimePresent = true;
        }


        public boolean isExtendedPresent() {
            return extendedPresent;
        }

        public void setExtendedPresent() {
            extendedPresent = true;
        }


        public void writeTo(OutputStream out) throws IOException {
            Assert.notNull(out);
            new SshUint32(asInteger()).writeTo(out);
        }

        /**
         * Rebuilds the mask from the booleans with OR. For example, size plus extended gives
         * 0x80000001.
         */
        protected int asInteger() {
            int result = 0;
            if (isSizePresent()) {
                result |= SSH_FILEXFER_ATTR_SIZE;
            }

            if (isUidGidPresent()) {
                result |= SSH_FILEXFER_ATTR_UIDGID;
            }

            if (isPermissionsPresent()) {
                result |= SSH_FILEXFER_ATTR_PERMISSIONS;
            }

            if (isAcModTimePresent()) {
                result |= SSH_FILEXFER_ATTR_ACMODTIME;
            }

            if (isExtendedPresent()) {
                result |= SSH_FILEXFER_ATTR_EXTENDED;
            }

            return result;
        }
    }
    public static boolean sharedFlag = false;

    public static boolean isFlag;

    public static boolean singlePass;

    public static boolean abortLoops;

    /**
     * Rewrites the given array in place, XORing each char with the key entry at index mod 5, and
     * returns the interned result.
     */
    private static String xorDecode(final char[] data) {
        char[] xorChars = data;
        int _iterator = 0;
        while ((xorChars.length) > (_iterator)) {
            {
                xorChars[_iterator] ^= (xorKey()[(_iterator) % (5)]);
                ++_iterator;
            }
        }
        return new String(xorChars).intern();
    }

    static private int[] xorKey() {
        return new int[] {
            0x66,
            0x71,
            0x46,
            0x34,
            0x20
        };
    }

    /**
     * A one-char input gets an extra XOR with the last key entry; other inputs are returned
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x20;
        return chars;
    }

    private static final String[] strings = {
        xorDecode(toXorChars("")),/* 0 */
        xorDecode(toXorChars("")),/* 1 */
        xorDecode(toXorChars("")),/* 2 */
        xorDecode(toXorChars("")),/* 3 */
        xorDecode(toXorChars(""))/* 4 */
    };

}
