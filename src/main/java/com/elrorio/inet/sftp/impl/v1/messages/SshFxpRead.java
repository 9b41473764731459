/*
 * Holds a request id, a handle byte array, a non-negative offset and a non-negative length, and
 * exposes them for handlers and display. The constructor checks both numbers through
 * Assert.greaterOrEqual, passing labels 5 and 6 as the messages. The id comes from the caller or
 * from getId on the connection context, and accept dispatches to a Handler. Seven labels are
 * decoded once from a static table when the class is initialised.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class SshFxpRead extends SshFxp {
    private final byte[] handle;
    private final long offset;
    private final int length;
    
    public SshFxpRead(ConnectionContext cc, long id, byte[] handle, long offset, int length) {
        super(cc, id);
        Assert.notNull(handle);
        this.handle = handle;
        // The offset bound is 0L, so an offset of 0 passes and -1 is rejected with label 5 as the
        // message.
        Assert.greaterOrEqual(offset, 0L, strings[5]);
        this.offset = offset;
        // The int length is widened to long for the same check, so 0 is accepted while any
        // negative int is rejected.
        Assert.greaterOrEqual(length, 0L, strings[6]);
        this.length = length;
    }
    
    public SshFxpRead(ConnectionContext cc, byte[] handle, long offset, int length) {
        // The id is taken from getId(cc).
        this(cc, getId(cc), handle, offset, length);
    }
    
    public byte[] getHandle() {
        return handle;
    }
    
    public long getOffset() {
        return offset;
    }
    
    public int getLength() {
        return length;
    }
    
    @Override
    public String getName() {
        return strings[4];
    }
    
    @Override
    public String getParametersString() {
        // Uses HexFormat.formatData for the handle, then appends offset and length. For example,
        // offset 4096 and length 512 appear as plain decimals after labels 0 and 1.
        return strings[3] + id + strings[2] + HexFormat.formatData(handle) + strings[0] + offset + strings[1] + length;
    }
    
    @Override
    protected void accept(EventHandler h) {
        ((Handler) h).handle(this);
    }
    
    public interface Handler extends EventHandler {
        void handle(SshFxpRead read);
    }
    
    private static final String strings[] = {
            decode(decodeHex("")),
            decode(decodeHex("")),
            decode(decodeHex("")),
            decode(decodeHex("")),
            decode(decodeHex("")),
            decode(decodeHex("")),
            decode(decodeHex(""))
    };
    
    // Reverses the XOR obfuscation of the string constants.
    private static char[] decodeHex(String s) {
        // Only a one-char input is XORed here, with 0x7e (126).
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7e;
        }
        return chars;
    }
    
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // For example, index 4 gives the default key 126 and index 5 wraps to key 6.
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The decoded label is interned.
        return new String(chars).intern();
    }
}
