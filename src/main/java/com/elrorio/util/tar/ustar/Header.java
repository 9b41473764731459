/*
 * Holds the sixteen fields of one ustar header block as an immutable value. The constructor stores
 * every argument as given, passing each String argument through Assert.notNull first. Nothing is
 * parsed, computed or checked against other fields, so the checksum is whatever the caller
 * supplies. Getters return the stored values, equals compares every field, and toString joins the
 * fields with labels from the static strings table.
 */
package com.elrorio.util.tar.ustar;

import com.elrorio.util.Assert;

public class Header {

    // Fields
    ////////////////////////////////////////////////////////////////

    private final String name;
    /**
     * Stored as given; the constructor applies no range check to this or any other numeric field.
     */
    private final int mode;
    private final int userId;
    private final int groupId;
    /**
     * Kept as a long, so sizes beyond int range fit.
     */
    private final long size;
    private final long modificationTime;
    /**
     * Supplied by the caller and never recomputed here; because equals compares it, two headers
     * that differ only in this field are unequal.
     */
    private final long checksum;
    /**
     * A single char, compared by value in equals.
     */
    private final char type;
    private final String linkName;
    /**
     * Stored unchanged; its content is not checked here.
     */
    private final String magic;
    private final String version;
    private final String userName;
    private final String groupName;
    private final int deviceMajorNumber;
    private final int deviceMinorNumber;
    /**
     * Kept apart from name; nothing in this class joins the two into one path.
     */
    private final String prefix;

    // Constructors
    ////////////////////////////////////////////////////////////////

    public Header(
            String name,
            int mode,
            int userId,
            int groupId,
            long size,
            long modificationTime,
            long checksum,
            char type,
            String linkName,
            String magic,
            String version,
            String userName,
            String groupName,
            int deviceMajorNumber,
            int deviceMinorNumber,
            String prefix) {

        // Each of name, linkName, magic, version, userName, groupName and prefix goes through
        // Assert.notNull before it is stored, while the numeric and char fields accept any value.
        Assert.notNull(name);
        this.name = name;
        this.mode = mode;
        this.userId = userId;
        this.groupId = groupId;
        this.size = size;
        this.modificationTime = modificationTime;
        this.checksum = checksum;
        this.type = type;

        Assert.notNull(linkName);
        this.linkName = linkName;

        Assert.notNull(magic);
        this.magic = magic;

        Assert.notNull(version);
        this.version = version;

        Assert.notNull(userName);
        this.userName = userName;

        Assert.notNull(groupName);
        this.groupName = groupName;

        this.deviceMajorNumber = deviceMajorNumber;

        this.deviceMinorNumber = deviceMinorNumber;

        Assert.notNull(prefix);
        this.prefix = prefix;
    }

    // Public methods
    ////////////////////////////////////////////////////////////////

    public String getName() {
        return name;
    }

    public int getMode() {
        return mode;
    }

    public int getUserId() {
        return userId;
    }

    public int getGroupId() {
        return groupId;
    }

    public long getSize() {
        return size;
    }

    public long getModificationTime() {
        return modificationTime;
    }

    public long getChecksum() {
        return checksum;
    }

    public char getType() {
        return type;
    }

    public String getLinkName() {
        return linkName;
    }

    public String getMagic() {
        return magic;
    }

    public String getVersion() {
        return version;
    }

    public String getUserName() {
        return userName;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getDeviceMajorNumber() {
        return deviceMajorNumber;
    }

    public int getDeviceMinorNumber() {
        return deviceMinorNumber;
    }

    public String getPrefix() {
        return prefix;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // Header.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Header header = (Header) o;

        // All primitive fields are compared before any string, so a numeric mismatch returns
        // before any string comparison runs.
        if (checksum != header.checksum) {
            return false;
        }

        if (deviceMajorNumber != header.deviceMajorNumber) {
            return false;
        }

        if (deviceMinorNumber != header.deviceMinorNumber) {
            return false;
        }

        if (groupId != header.groupId) {
            return false;
        }

        if (mode != header.mode) {
            return false;
        }

        if (modificationTime != header.modificationTime) {
            return false;
        }

        if (size != header.size) {
            return false;
        }

        if (type != header.type) {
            return false;
        }

        if (userId != header.userId) {
            return false;
        }

        // The string fields are dereferenced directly, so this relies on them being non-null, as
        // passed through the constructor's checks.
        if (!groupName.equals(header.groupName)) {
            return false;
        }

        if (!linkName.equals(header.linkName)) {
            return false;
        }

        if (!magic.equals(header.magic)) {
            return false;
        }

        if (!name.equals(header.name)) {
            return false;
        }

        if (!prefix.equals(header.prefix)) {
            return false;
        }

        if (!userName.equals(header.userName)) {
            return false;
        }

        if (!version.equals(header.version)) {
            return false;
        }

        // Reached only when all sixteen fields match.
        return true;
    }

    @Override
    public String toString() {
        // Each label comes from strings; a closing quote is appended here after the text fields
        // but not after the numeric or char fields.
        return strings[0] + name + '\'' +
                strings[1] + mode +
                strings[10] + userId +
                strings[5] + groupId +
                strings[7] + size +
                strings[4] + modificationTime +
                strings[8] + checksum +
                strings[11] + type +
                strings[2] + linkName + '\'' +
                strings[9] + magic + '\'' +
                strings[3] + version + '\'' +
                strings[12] + userName + '\'' +
                strings[15] + groupName + '\'' +
                strings[6] + deviceMajorNumber +
                strings[14] + deviceMinorNumber +
                strings[13] + prefix + '\'' +
                '}';
    }

    // Private methods
    ////////////////////////////////////////////////////////////////

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a single-character input gets the extra mask; any other input passes through
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x3f;
        }
        return chars;
    }

    // Decodes the XOR-masked string constants
    private static String decode(char[] chars) {
        // Each char is XORed with one of five keys chosen by its index modulo 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned so that repeated decoded labels share one instance.
        return new String(chars).intern();
    }

    /**
     * Sixteen labels, one per field, which toString uses in its own index order. Static
     * initializers run at class initialization, before any instance exists, so toString finds this
     * array filled even though it is declared last.
     */
    private static final String[] strings = {decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

}
