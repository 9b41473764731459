/*
 * Converts TimedMessage to and from bytes. write stores the target as a short string followed by
 * the timestamp as a big-endian long, and read parses the same layout into a new TimedMessage. The
 * static label is passed to ShortStringCodec in both directions, so reader and writer use the same
 * value.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.LongCodec;
import com.elrorio.util.io.primitive.ShortStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NamedLongCodec2 implements DataCodec<Message2> {

    private static final String label = decode(toChars(""));

    public Message2 read( InputStream in) throws IOException
    {
        // The read order must match write: the string comes first, then the eight-byte long.
        // Swapping either side would misread the stream.
        final String target = ShortStringCodec.readBigEndianValue(label, in);
        final long timestamp = LongCodec.readBigEndianValue(in);

        return new TimedMessage(target, timestamp);
    }

    public void write( Message2 message,  OutputStream out) throws IOException
    {
        // A Message2 that is not a TimedMessage causes a ClassCastException here, before anything
        // is written.
        final TimedMessage objectMessage = (TimedMessage)message;
        final long timestamp = objectMessage.timestamp;
        final String target = objectMessage.target;

        ShortStringCodec.writeBigEndianValue(target, label, out);
        LongCodec.writeBigEndianValue(timestamp, out);
    }

    // Prepares an obfuscated string constant for decoding
    private static char[] toChars(String value)
    {
        // Only one-char strings get the extra XOR with 0x64. Longer strings go to decode as they
        // are.
        char[] chars = value.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x64;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a rotating key
    private static String decode(char[] chars)
    {
        // The key repeats every five chars. For example, index 6 gives 6 % 5 = 1, which selects
        // key 121.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
