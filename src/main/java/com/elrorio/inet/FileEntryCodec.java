/*
 * Binary codec for FileEntry2 with a fixed field order. The name goes first as a ShortStringCodec
 * string, then the type as one byte holding the enum ordinal, then readable and writable as
 * booleans, then size and modified time as big-endian longs. read must take the fields in exactly
 * the order write puts them, so reordering either method breaks existing streams.
 */
package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.BooleanCodec;
import com.elrorio.util.io.primitive.ByteCodec;
import com.elrorio.util.io.primitive.LongCodec;
import com.elrorio.util.io.primitive.ShortStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileEntryCodec implements DataCodec<FileEntry2> {

    /**
     * Passed to ShortStringCodec on both read and write; built once at class load by the helpers
     * below.
     */
    private static final String tag = xorDecode(toXorChars(""));

    public FileEntry2 read(InputStream in) throws IOException {
        boolean dbg = AbstractEvent.debug;
		String name = ShortStringCodec.readBigEndianValue(tag, in);
        // write stores the enum ordinal in this byte, so this lookup must map the ordinal back to
        // the same constant, and reordering the EntryType constants changes what stored bytes
        // mean.
        EntryType entryType = EntryType.valueOf(ByteCodec.readValue(in));
        boolean readable = BooleanCodec.readValue(in);
        boolean writable = BooleanCodec.readValue(in);
        long size = LongCodec.readBigEndianValue(in);
        long modified = LongCodec.readBigEndianValue(in);
        FileEntry2 entry = new FileEntry2(name, entryType, readable, writable, size, modified);
        // AbstractEvent.debug is read before decoding starts; when it is set, the shared flipped
        // flag toggles once for each entry read.
        if (dbg) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        return entry;
    }

	public void write(FileEntry2 entry, OutputStream out) throws IOException {
		ShortStringCodec.writeBigEndianValue(entry.name, tag, out);
        // The cast keeps only the low eight bits of the ordinal, so values stay distinct only for
        // ordinals 0 through 255.
        ByteCodec.writeValue((byte) entry.type.ordinal(), out);
        BooleanCodec.writeValue(entry.readable, out);
        BooleanCodec.writeValue(entry.writable, out);
        LongCodec.writeBigEndianValue(entry.size, out);
		LongCodec.writeBigEndianValue(entry.modified, out);
	}


    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x09;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for(int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 0x01;
                case 1 -> 0x33;
                case 2 -> 0x1A;
                case 3 -> 0x3C;
                default -> 0x09;
            };
        }

        return (new String(chars)).intern();
    }
}
