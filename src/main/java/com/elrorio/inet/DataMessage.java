/*
 * Holds a slice of a byte array as a message, given as the array, a start offset and a length.
 * When handled, it passes itself and the connection to a ByteMessageHandler. Its text form shows a
 * hex preview and the offset and length. The array is stored by reference, so later changes the
 * caller makes to it show through in data.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.net.AsyncMessageConnection;

public class DataMessage implements ConnectionHandler<ByteMessageHandler> {

    public final byte[] data;
    public final int offset;
    public final int length;
    public static boolean switchFlag;

    private static final String[] strings = new String[] {
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
    };

    public DataMessage(byte[] data, int offset, int length) {
        // Only null is rejected; offset and length are not checked against the array's size.
        Assert.notNull(data);
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    public void handle(ByteMessageHandler handler, AsyncMessageConnection<Message2> stream) {
        handler.handle(this, stream);
    }

    public String toString() {
        boolean flag = DataMessage.switchFlag;
        // The hex preview is asked for from index 0, not from offset, with a count of min(5,
        // length). A 12-byte message gives a count of 5, and a 3-byte one gives 3.
        String rv= strings[1] +HexFormat.formatData(data,0,Math.min(5,length)) + strings[3] +strings[2]+offset+ strings[0] +length+'}';
        if (AbstractEvent.switchEnabled) {
            DataMessage.switchFlag = !flag;
        }
        return rv;
    }

    private static char[] xorChars(String in) {
        char[] out=in.toCharArray();
        if (out.length == 1) {
            out[0]^=23;
        }
        return out;
    }

    /**
     * Each char is combined with one of five mask values, chosen by its index modulo 5, and the
     * result is interned.
     */
    private static String xorDecode(char in[]) {
        int mask;
        for (int i = 0, length = in.length; i < length; ) {
            switch (i % 5) {
                case 0: mask=54; break;
                case 1: mask=86; break;
                case 2: mask=40; break;
                case 3: mask=58; break;
                default: mask=23;
            }
            in[i]^=mask;
            i++;
        }
        return new String(in).intern();
    }
}
