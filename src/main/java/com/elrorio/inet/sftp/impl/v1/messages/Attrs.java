/*
 * Holds the optional attributes of a file as carried in the messages: size, uid, gid, permissions,
 * access and modification time, plus byte-array extensions. Values are kept in maps, so an
 * attribute is either present with a value or absent, and each getter returns null when absent.
 * The FileInfo constructor turns a file's info into these attributes, with times converted from
 * milliseconds to seconds, and the handlers and message classes read them back through the
 * getters.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Attrs {

    //////////////////////////////////////////////////////////////////////
    // Members
    //////////////////////////////////////////////////////////////////////

    private final Map attributes = new HashMap();
    /**
     * Extension keys and values are byte arrays; HashMap compares arrays by identity, so
     * getExtension finds a value only when given the same array instance that was used as the key.
     */
    private final Map extensions = new HashMap();

    /**
     * The six key constants are shared by the constructor and the getters; a getter reads a value
     * only if it uses the same key the constructor stored it under.
     */
    private static final String permissionsKey = decode(prepare(""));
    private static final String atimeKey = decode(prepare(""));
    private static final String gidKey = decode(prepare(""));
    private static final String uidKey = decode(prepare(""));
    private static final String sizeKey = decode(prepare(""));
    private static final String mtimeKey = decode(prepare(""));

    //////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////

    public Attrs(Long size, Integer uid, Integer gid, Integer permissions, Long atime, Long mtime, Map extensions) {
        // putOrRemove stores only non-null values, so a null argument leaves that attribute absent
        // and its getter returns null.
        putOrRemove(sizeKey, size, attributes);
        putOrRemove(uidKey, uid, attributes);
        putOrRemove(gidKey, gid, attributes);
        putOrRemove(permissionsKey, permissions, attributes);
        putOrRemove(atimeKey, atime, attributes);
        putOrRemove(mtimeKey, mtime, attributes);
        // A null extensions map is allowed and yields an object with no extensions.
        if (extensions != null) {
            for (Iterator iterator = extensions.keySet().iterator(); iterator.hasNext(); ) {
                byte[] type = (byte[]) iterator.next();
                // Extension entries whose value is null are not stored, so they do not appear in
                // getExtensions.
                putOrRemove(type, (byte[]) extensions.get(type), this.extensions);
            }
        }
    }

    public Attrs(FileInfo info) {
        // A directory ('d') gets no size, and uid and gid are always absent. Access and
        // modification time are both set from the modification time in whole seconds, truncated,
        // e.g. 1500 ms gives 1.
        this(info.getType() != 'd' ? new Long(info.getLength()) : null, null, null, new Integer(info.getPermissions().intValue()), new Long(info.getModificationTime() / 1000), new Long(info.getModificationTime() / 1000), null);
    }

    //////////////////////////////////////////////////////////////////////
    // public Methods
    //////////////////////////////////////////////////////////////////////

    public Long getSize() {
        return (Long) attributes.get(sizeKey);
    }

    public Integer getUid() {
        return (Integer) attributes.get(uidKey);
    }

    public Integer getGid() {
        return (Integer) attributes.get(gidKey);
    }

    public Integer getPermissions() {
        return (Integer) attributes.get(permissionsKey);
    }

    public Long getAtime() {
        return (Long) attributes.get(atimeKey);
    }

    public Long getMtime() {
        return (Long) attributes.get(mtimeKey);
    }

    public Set getExtensions() {
        // Returns the map's live key set, so removing keys through it changes this object's
        // extensions.
        return extensions.keySet();
    }

    public byte[] getExtension(byte[] type) {
        return (byte[]) extensions.get(type);
    }

    @Override
    public String toString() {
        // Absent attributes are printed as null, since string concatenation renders a null
        // reference that way.
        return strings[3] + getSize() + strings[0] + getUid() + strings[5] + getGid() + strings[4] + getPermissions() + strings[2] + getAtime() + strings[1] + getMtime();
    }

    //////////////////////////////////////////////////////////////////////
    // private Methods
    //////////////////////////////////////////////////////////////////////

    private void putOrRemove(Object key, Object value, Map map) {
        Assert.notNull(key);

        if (value != null) {
            map.put(key, value);
        } else {
            map.remove(key);
        }
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepare(String string) {
        char[] bytes = string.toCharArray();
        if (bytes.length == 1) {
            bytes[0] ^= 0x2D;
        }
        return bytes;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decode(char[] bytes) {
        int length = bytes.length;
        for (int i = 0; i < length; i++) {
            bytes[i] ^= i % 5 == 0 ? 0x3B : i % 5 == 1 ? 0x3A : i % 5 == 2 ? 0x27 : i % 5 == 3 ? 0x3A : 0x2D;
        }
        return new String(bytes).intern();
    }

    /**
     * Constant labels used only by toString, which reads them out of index order.
     */
    private static final String[] strings = {decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))};
}
