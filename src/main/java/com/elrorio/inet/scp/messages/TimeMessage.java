/*
 * Holds the two timestamps of an SCP time message. The fields keep them in milliseconds and the
 * wire carries whole seconds. The nested Codec reads one line, takes its first and third
 * space-separated fields as seconds and scales them up by 1000. Writing divides them back down and
 * emits a formatted line ended by a newline. The outer class and the Codec each build their own
 * strings table once at class load through their own toChars and decode pair. The outer table
 * serves toString, and the Codec's table serves the write format and encoding.
 */
package com.elrorio.inet.scp.messages;

import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Time message strategy implementation for SCP protocol.
 */
public class TimeMessage implements Message {

    /**
     * Both times are held in milliseconds, so values read from the wire are always whole multiples
     * of 1000.
     */
    public final long modificationDate;
    public final long accessTime;

    public TimeMessage(long modificationDate, long accessTime) {
        this.modificationDate = modificationDate;
        this.accessTime = accessTime;
    }

    @Override
    public String toString() {
        // Uses the outer class's strings table, not the Codec's, to label the two values.
        return new StringBuilder(strings[0]).append(modificationDate).append(strings[1]).append(accessTime).append('}').toString();
    }

    public static class Codec extends CodecBase {

        /**
         * Scale factor between wire seconds and stored milliseconds, applied as a multiply in read
         * and a divide in write.
         */
        private static final int millisPerSecond = 1000;

        public Message read(InputStream in) throws IOException {
            try {
                // Field 1 of the split line is skipped and only fields 0 and 2 are used. A line
                // with fewer than three fields therefore fails with an index error that the catch
                // below rewraps.
                String[] times = StringTools.split(readLine(in), " ", false);
                // Example: the line "12 0 34 0" gives modificationDate 12000 and accessTime 34000.
                long modificationDate = Long.parseLong(times[0]) * millisPerSecond;
                long accessTime = Long.parseLong(times[2]) * millisPerSecond;
                return new TimeMessage(modificationDate, accessTime);
            } catch (Exception e) {
                // Parse and index failures, not only I/O errors, leave here as the exception built
                // by IOTools.ioException.
                throw IOTools.ioException(e);
            }
        }

        public void write(Message message, OutputStream out) throws IOException {
            // The cast throws ClassCastException if any other Message type is passed.
            TimeMessage timeMessage = (TimeMessage) message;
            // Integer division drops the sub-second part, so 34999 ms is written as 34.
            long modificationDate = timeMessage.modificationDate / millisPerSecond;
            long accessTime = timeMessage.accessTime / millisPerSecond;
            // strings[1] is the format pattern that receives the two second values. strings[0]
            // goes in the same second-argument slot of StringTools.encode that WarningMessage
            // fills with its charset.
            out.write(StringTools.encode(String.format(strings[1], modificationDate, accessTime), strings[0]));
            out.write('\n');
        }

        /**
         * Built once when Codec loads, through the Codec's own toChars and decode, whose keys
         * differ from the outer class's.
         */
        private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

        /**
         * Only a one-char input gets an extra XOR before decode; inputs of any other length pass
         * through unchanged.
         */
        private static char[] toChars(final String content) {
            final int length = content.length();
            final char[] chars = content.toCharArray();
            if (1 == length) {
                chars[0] ^= 0x31;
            }
            return chars;
        }

        /**
         * Works in place on the given array: each char is XORed with one of five keys picked by
         * index mod 5, and the result is interned.
         */
        private static String decode(final char[] keys) {
            final int length = keys.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 64;
                        break;
                    case 1:
                        key = 19;
                        break;
                    case 2:
                        key = 55;
                        break;
                    case 3:
                        key = 1;
                        break;
                    default:
                        key = 49;
                        break;
                }
                keys[index] ^= key;
            }
            return new String(keys).intern();
        }
    }

    /**
     * Outer table, read only by toString.
     */
    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    private static char[] toChars(final String content) {
        final int length = content.length();
        final char[] chars = content.toCharArray();
        if (1 == length) {
            chars[0] ^= 0x3f;
        }
        return chars;
    }

    /**
     * Same scheme as the Codec's decode, but with this class's own five keys, so the two tables
     * cannot be swapped.
     */
    private static String decode(final char[] keys) {
        final int length = keys.length;
        for (int index = 0; length > index; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 63;
                    break;
            }
            keys[index] ^= key;
        }
        return new String(keys).intern();
    }
}
