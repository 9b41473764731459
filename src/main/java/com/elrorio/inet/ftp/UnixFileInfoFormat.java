/*
 * Converts a FileInfo to and from one text line: a run of key/value tokens, a tab, the file name
 * and a line end. format writes the inode and the modification time, a type token for regular
 * files and directories, the length for regular files only, and a permission token only when the
 * info allows permission updates. parse checks the line's shape, takes the name after the last
 * tab, then walks the tokens before it and sets each field whose key it recognises. The permission
 * key and values, the line end and two internal strings are built once in the static block.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfoFormat;

/**
 * Formats and parses file info entries as a line of key/value tokens
 * followed by a separator and the file name.
 */
public final class UnixFileInfoFormat implements FileInfoFormat {

    /**
     * Token keys written by format and matched by parse; a key changed here changes both
     * directions.
     */
    public static final String inodeKey = "";
    public static final String separator = "\t";
    public static final String lineEnd;

    public static final String regularFileKey = "";
    public static final String directoryKey = "";
    public static final String emptyValueKey = "";
    public static final String lengthKey = "";
    public static final String modificationTimeKey = "";

    public static final String permissionGroupKey = "";

    /**
     * permissionKey and the four permission values are not literals; the static block assigns them
     * at class load.
     */
    public static final String permissionKey;
    public static final String noPermissions;
    public static final String writeOnlyPermissions;
    public static final String readOnlyPermissions;
    public static final String readWritePermissions;

    public static final int FIELD_COUNT = 3;

    /**
     * Index 0 sets the minimum line length in parse, and index 1 is passed to every Assert call in
     * parse.
     */
    private static final String[] strings;

    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x41;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Each static final field is assigned exactly once here, before format or parse can run.
        lineEnd = decodeString(decodeChars(""));
        noPermissions = decodeString(decodeChars(""));
        permissionKey = decodeString(decodeChars(""));
        writeOnlyPermissions = decodeString(decodeChars(""));
        readOnlyPermissions = decodeString(decodeChars(""));
        readWritePermissions = decodeString(decodeChars(""));

        String[] strs = new String[2];
        strs[0] = decodeString(decodeChars(""));
        strs[1] = decodeString(decodeChars(""));
        strings = strs;
    }



    /**
     * Formats the specified object in a raw format.
     *
     * @param info info to be formatted.
     *
     * @return formatted object.
     */
    public String format(FileInfo info) {
        // The info is checked with Assert before anything is appended.
        Assert.notNull(info);
        StringBuffer buffer = new StringBuffer();
        buffer.append(emptyValueKey);

        // inode
        buffer.append(new ParsedToken(inodeKey, info.getInode()));
        // Only the types '-' and 'd' produce a type token; a FileInfo with any other type
        // character gets none, and only '-' gets a length token.
        if (info.getType() == '-') {
            buffer.append(new ParsedToken(regularFileKey));

            // length
            buffer.append(new ParsedToken(lengthKey, info.getLength()));
        } else if (info.getType() == 'd') {
            buffer.append(new ParsedToken(directoryKey));
        }


        // modification data
        buffer.append(new ParsedToken(modificationTimeKey, info.getModificationTime()));

        // file permissions
        if (info.canUpdatePermissions()) {
            // The token is chosen from the two flags: both set gives read-write, only readable
            // gives read-only, only writable gives write-only, and neither gives no permissions.
            if (info.isReadable() && info.isWritable())
                buffer.append(new ParsedToken(permissionKey, readWritePermissions));
            else if (info.isReadable())
                buffer.append(new ParsedToken(permissionKey, readOnlyPermissions));
            else if (info.isWritable())
                buffer.append(new ParsedToken(permissionKey, writeOnlyPermissions));
            else
                buffer.append(new ParsedToken(permissionKey, noPermissions));
        }

        // file name
        buffer.append(separator);
        // The name is written raw after the tab. Because parse splits at the last tab, a name that
        // contains a tab would be cut at that tab.
        buffer.append(info.getName());
        buffer.append(lineEnd);

        return buffer.toString();
    }

    /**
     * Parses the specified raw object into an formatted object.
     *
     * @param raw raw object to be parsed,
     *
     * @return parsed object.
     */
    public FileInfo parse(String raw) {
        // Every shape check uses strings[1] for its message: the line must start with
        // emptyValueKey, end with lineEnd, contain a tab after index 0, and be longer than
        // strings[0] plus one char.
        Assert.notNull(raw);
        Assert.isTrue(raw.startsWith(emptyValueKey), strings[1]);
        Assert.isTrue(raw.endsWith(lineEnd), strings[1]);
        Assert.greater(raw.indexOf(separator), 0L, strings[1]);
        Assert.greater(raw.length(), strings[0].length() + 1, strings[1]);

        // The last tab is used, so every token before the name may contain tabs. For example, a
        // 20-char line whose last tab is at index 12 yields a name from index 13 up to 20 minus
        // the length of lineEnd.
        int separatorIndex = raw.lastIndexOf(separator);
        String name = raw.substring(separatorIndex + 1, raw.length() - lineEnd.length());
        // The token text lies between the leading key and the last tab; the separator itself is
        // excluded.
        String lineStart = raw.substring(emptyValueKey.length(), separatorIndex);

        FileInfo info = new FileInfo();
        info.setName(name);

        // Fields whose key never appears keep their FileInfo defaults, so a line without a length
        // token leaves the length unset.
        for (int i = 0; i < lineStart.length(); i++) {
            ParsedToken element = ParsedToken.parse(lineStart, i);
            if (element.getPrefix() == regularFileKey)
                info.setType('-');
            else if (element.getPrefix() == directoryKey)
                info.setType('d');
            else if (element.getPrefix() == lengthKey)
                info.setLength(Long.parseLong(element.getValue()));
            else if (element.getPrefix() == inodeKey)
                info.setInode(Integer.parseInt(element.getValue()));
            else if (element.getPrefix() == modificationTimeKey)
                info.setModificationTime(Long.parseLong(element.getValue()));
            else if (element.getPrefix() == permissionKey) {
                // An unrecognised permission value matches no branch and leaves the readable and
                // writable flags as they were.
                if (element.getValue().equals(readWritePermissions)) {
                    info.setReadable(true);
                    info.setWritable(true);
                } else if (element.getValue().equals(readOnlyPermissions)) {
                    info.setReadable(true);
                    info.setWritable(false);
                } else if (element.getValue().equals(writeOnlyPermissions)) {
                    info.setReadable(false);
                    info.setWritable(true);
                } else if (element.getValue().equals(noPermissions)) {
                    info.setReadable(false);
                    info.setWritable(false);
                }

            }

            // Moves i to the next occurrence of emptyValueKey at or after i, and stops scanning
            // when there is none; the loop increment then steps past that position.
            i = lineStart.indexOf(emptyValueKey, i);
            if (i == -1)
                break;
        }
        // The name is always set, whatever tokens were found.
        return info;
    }


}
