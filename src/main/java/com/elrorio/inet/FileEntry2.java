/*
 * Immutable description of one file system entry: name, type, read and write permissions, size and
 * modification time. FileEntryCodec reads and writes these fields in the same order. toString
 * places the values between six label pieces that are built once at class load.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public class FileEntry2 {

	public final String name;
	public final EntryType type;
	public final boolean readable;
	public final boolean writable;
	public final long size;
    public final long modified;
    /**
     * Static, so it is shared by every instance; when it is set, each toString call also toggles
     * AbstractEvent.flipped.
     */
    public static boolean debug;
    /**
     * toString uses these pieces in the order 4, 1, 2, 3, 0, 5, not in array order, so each index
     * is tied to the field it comes before there.
     */
    private static final String[] parts = new String[] { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

    public FileEntry2(String name, EntryType entryType, boolean readable, boolean writable, long size, long lastModified) {
		Assert.notNull(name);
		this.name = name;
		Assert.notNull(entryType);
		type = entryType;
		this.readable = readable;
		this.writable = writable;
		this.size =size;
        modified = lastModified;
    }

    /**
     * Only the DIRECTORY type counts; every other EntryType returns false.
     */
    public boolean isDirectory() {
        return type == EntryType.DIRECTORY;
    }

    public String toString() {
        boolean dbg = debug;
        String text = parts[4] + name + '\'' + parts[1] + type + parts[2] + readable + parts[3] + writable + parts[0] + size + parts[5] + modified + '}';
        if (dbg) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        return text;
    }



    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x45;
        }
        return chars;
    }

    /**
     * In-place XOR with a key that repeats every five characters, then interned, as in the other
     * classes of this package.
     */
    private static String xorDecode(char[] chars) {
        for(int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 0x10;
                case 1 -> 0x3F;
                case 2 -> 0x53;
                case 3 -> 0x1B;
                default -> 0x45;
            };
        }

        return (new String(chars)).intern();
    }
}
