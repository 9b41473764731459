/*
 * Binary format for a DropZoneRegistry: a big-endian int count, then that many zone records. Each
 * record holds the name, the path, the last-modified time, the size and the directory flag, in
 * that fixed order. Nothing in the stream labels the fields, so readZone and writeZone must stay
 * exact mirrors. Both strings use ShortStringCodec with the stringEncoding charset name.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.BooleanCodec;
import com.elrorio.util.io.primitive.IntCodec;
import com.elrorio.util.io.primitive.LongCodec;
import com.elrorio.util.io.primitive.ShortStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class DropZoneRegistryCodec implements DataCodec<DropZoneRegistry> {

    public DropZoneRegistry read(InputStream input) throws IOException {
        // No bounds check: a count of zero or a negative count makes the loop read no zones and
        // yields an empty registry.
        int count = IntCodec.readBigEndianValue(input);
        List zones = CollectionTools.newLinkedList();
        for (int i = 0; i < count; i++) {
            zones.add(readZone(input));
        }
        // Records with the same path collapse to the last one read, so the registry can hold fewer
        // zones than count.
        return new DropZoneRegistry(zones);
    }

    public void write(DropZoneRegistry registry, OutputStream output) throws IOException {
        // The count and the loop below both come from the same map, so the written count matches
        // the number of records. For example, one zone writes 4 count bytes, two strings, 16 bytes
        // of longs and the flag.
        IntCodec.writeBigEndianValue(registry.getZoneCount(), output);
        for (FileEntry2 zone : registry.getZones()) {
            writeZone(zone, output);
        }
    }

    private FileEntry2 readZone(InputStream input) throws IOException {
        // The name comes before the path, matching writeZone.
        String zoneName = ShortStringCodec.readBigEndianValue(stringEncoding, input);
        String zonePath = ShortStringCodec.readBigEndianValue(stringEncoding, input);
        long lastModifiedTime = LongCodec.readBigEndianValue(input);
        long size = LongCodec.readBigEndianValue(input);
        boolean directory = BooleanCodec.readValue(input);
        FileEntry2 document = new FileEntry2(zoneName, zonePath, lastModifiedTime, size, directory);
        return document;
    }

    private void writeZone(FileEntry2 zone, OutputStream output) throws IOException {
        ShortStringCodec.writeBigEndianValue(zone.getName(), stringEncoding, output);
        ShortStringCodec.writeBigEndianValue(zone.getPath(), stringEncoding, output);
        LongCodec.writeBigEndianValue(zone.getLastModified(), output);
        LongCodec.writeBigEndianValue(zone.getSize(), output);
        BooleanCodec.writeValue(zone.isDirectory(), output);
    }
    private static final String stringEncoding = unmaskString(unmaskChars(""));
    private static char[] unmaskChars(String input) {
        char result[] = input.toCharArray();
        if (result.length == 1) {
            result[0] ^= 124;
        }
        return result;
    }
    // Reverses the XOR masking applied to string constants.
    private static String unmaskString(char input[]) {
        for(int i = 0, len = input.length; i < len; i++) {
            char currentChar = input[i];
            int paramChar;
            switch (i % 5) {
                case 0:
                    paramChar = 30;
                    break;

                case 1:
                    paramChar = 17;
                    break;

                case 2:
                    paramChar = 60;
                    break;

                case 3:
                    paramChar = 55;
                    break;

                default:
                    paramChar = 124;
                    break;
            };
            input[i] = (char) (currentChar ^ paramChar);
        }
        return (new String(input)).intern();
    }
}
