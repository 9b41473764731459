/*
 * Holds one file or directory listing entry, with its name, base path, size, modification time and
 * checksum. Paths are normalized through PathUtils when the entry is built. The entry can be
 * compared on all fields or, through equalsBy, on one chosen field. PathUtils uses equalsBy to
 * filter lists and endsWithAny to filter by extension, and EntryComparator reads getFullPath and
 * getBase to sort.
 */
package com.elrorio;

import com.elrorio.util.event.AbstractEvent;

import java.util.Date;

public class FileEntry3 {
    private String name = null;
    private String base = null;
    private long size = -1;
    private Date modified = null;
    private String checksum = null;
    private boolean directory = false;

    private static final String[] strings = {
        xorDecode(toXorChars("")),  // 0.
        xorDecode(toXorChars("")),  // 1.
        xorDecode(toXorChars("")),                        // 2.
        xorDecode(toXorChars("")),                      // 3.
        xorDecode(toXorChars("")),         // 4.
        xorDecode(toXorChars("")),                       // 5.
        xorDecode(toXorChars("")),                      // 6.
    };


    /**
     * For a directory while PathUtils.checkFlag is 0, base stores the base and name joined and
     * normalized, and name stays null. A file keeps name and base normalized separately.
     */
    public FileEntry3(String name, String base, long size,
                      Date modified, String checksum, boolean directory) {
        this.directory = directory;
        if (directory) {
            this.base = PathUtils.normalizePath(base + "" + name);
            if (PathUtils.checkFlag != 0) {
                this.name = PathUtils.normalizePath(name);
                this.base = PathUtils.normalizePath(base);
            }
        } else {
            this.name = PathUtils.normalizePath(name);
            this.base = PathUtils.normalizePath(base);
        }
        this.size = size;
        this.modified = modified;
        this.checksum = checksum;
    }

    /**
     * A directory's base already holds its whole path, so only a file needs its name appended.
     */
    public String getFullPath() {
        if (directory) {
            return PathUtils.normalizePath(base + "");
        }
        return PathUtils.normalizePath(base + "" + name);
    }

    /**
     * Splits the comma list, trims each item, and compares suffixes ignoring case, so "Photo.JPG"
     * matches " .jpg". Name is null for directories built while checkFlag is 0, and
     * removeByExtension calls this only for non-directories.
     */
    public boolean endsWithAny(String extList) {
        int flag = PathUtils.checkFlag;
        String[] exts = PathUtils.splitTrimmed(extList);
        for (int i = 0; i < exts.length; i++) {
            if (name.toLowerCase().endsWith(exts[i].toLowerCase())) {
                return true;
            }
            if (flag != 0) {
                break;
            }
        }
        return false;
    }

    public String getName() {
        return name;
    }

    public String getBase() {
        return base;
    }

    public long getSize() {
        return size;
    }

    public Date getModified() {
        return modified;
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FileEntry3)) return false;

        final FileEntry3 fileEntry = (FileEntry3)o;

        if (size != fileEntry.size) return false;
        if (directory != fileEntry.directory) return false;
        if (name != null ? !name.equals(fileEntry.name)
            : fileEntry.name != null)
        {
            return false;
        }
        if (base != null ? !base.equals(fileEntry.base)
            : fileEntry.base != null)
        {
            return false;
        }
        if (modified != null ? !modified.equals(fileEntry.modified)
            : fileEntry.modified != null)
        {
            return false;
        }
        // When the checksums differ as text but both are present, they are parsed as hexadecimal
        // and compared as numbers. For example, "00ab" and "AB" both parse to 171 and count as
        // equal. Non-hex text throws NumberFormatException.
        if (checksum != null ? !checksum.equalsIgnoreCase(fileEntry.checksum)
            : fileEntry.checksum != null)
        {
            if (checksum == null || fileEntry.checksum == null) {
                return false;
            }
            if (Long.parseLong(checksum, 16) != Long.parseLong(fileEntry.checksum, 16)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Always compares directory flag, name and base. Flags then add one more field: 0 adds
     * modified, 1 adds size and 2 adds checksum. Any other value compares only the first three.
     */
    public boolean equalsBy(Object o, int flags) {
        if (this == o) return true;
        if (!(o instanceof FileEntry3)) return false;

        final FileEntry3 fileEntry = (FileEntry3)o;

        if (directory != fileEntry.directory) return false;
        if (name != null ? !name.equals(fileEntry.name)
            : fileEntry.name != null)
        {
            return false;
        }
        if (base != null ? !base.equals(fileEntry.base)
            : fileEntry.base != null)
        {
            return false;
        }

        if ((flags == 1) && (size != fileEntry.size)) {
            return false;
        }
        if ((flags == 0) && (modified != null
            ? !modified.equals(fileEntry.modified)
            : fileEntry.modified != null))
        {
            return false;
        }
        // Uses the same hex fallback as equals, so checksums that differ only in case or leading
        // zeros still match.
        if ((flags == 2) && (checksum != null
            ? !checksum.equalsIgnoreCase(fileEntry.checksum)
            : fileEntry.checksum != null))
        {
            if (checksum == null || fileEntry.checksum == null) {
                return false;
            }
            if (Long.parseLong(checksum, 16)
                != Long.parseLong(fileEntry.checksum, 16))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Checksum is left out, so two entries that equals treats as equal because their checksums
     * have the same hex value still hash alike. The long size is folded into an int by XORing its
     * high and low halves.
     */
    public int hashCode() {
        int flag = PathUtils.checkFlag;
        int result;
        result = (name != null ? name.hashCode() : 0);
        result = 29 * result + (base != null ? base.hashCode() : 0);
        result = 29 * result + (int)(size ^ (size >>> 32));
        result = 29 * result + (modified != null ? modified.hashCode() : 0);
        result = 29 * result + (directory ? 1 : 0);
        if (AbstractEvent.toggleFlag) {
            flag++;
            PathUtils.checkFlag = flag;
        }
        return result;
    }

    public String toString() {
        // Labels come from the string table, and the directory flag chooses between entries 1 and
        // 0.
        return (strings[6] + (directory ? strings[1] : strings[0]) + strings[3] + base
            + strings[4] + name + strings[5] + size + strings[2] + modified);
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x57 ;
        }
        return chars;
    }

    private static String xorDecode(char[] encoded) {
        char[] result = encoded;
        for (int i = 0, j = result.length; j > i; i++) {
            char ch = (char)(result[i] ^ (i % 5 == 0
                ? 60 : i % 5 == 1
                ? 99 : i % 5 == 2
                ? 83 : i % 5 == 3
                ? 15 : 87));
            result[i] = ch;
        }
        return new String(result).intern();
    }
}
