/*
 * Holds one message made of a request id, a handle byte array and an Attrs value, and exposes them
 * through getters, a name and a one-line parameter text. An instance is built either with an
 * explicit id or with the id returned by getId for the connection context, and accept then passes
 * it to a Handler. The labels used by getName and getParametersString come from the static strings
 * table, which is filled once when the class is initialised by running each literal through
 * decodeHex and then decode.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class SshFxpFsetstat extends SshFxp {
    private final byte[] handle;
    private final Attrs attrs;
    
    public SshFxpFsetstat(ConnectionContext cc, long id, byte[] handle, Attrs attrs) {
        super(cc, id);
        // Both fields are checked with Assert.notNull before they are assigned. The handle array
        // is stored as the caller's reference, so later changes to it show up through getHandle.
        Assert.notNull(handle);
        this.handle = handle;
        Assert.notNull(attrs);
        this.attrs = attrs;
    }
    
    public SshFxpFsetstat(ConnectionContext cc, byte[] handle, Attrs attrs) {
        // This convenience constructor asks getId(cc) for the id instead of taking one from the
        // caller.
        this(cc, getId(cc), handle, attrs);
    }
    
    public byte[] getHandle() {
        return handle;
    }
    
    public Attrs getAttrs() {
        return attrs;
    }
    
    @Override
    public String getName() {
        return strings[3];
    }
    
    @Override
    public String getParametersString() {
        // Joins the labels at indexes 0 to 2 with the id, the handle in hex and attrs. Index 3 is
        // reserved for getName, so the table needs exactly these four entries in this order.
        return strings[0] + id + strings[1] + (new HexFormat()).format(handle) + strings[2] + attrs + "";
    }
    
    /**
     * Casts to this class's own Handler, so a handler that does not implement it makes the call
     * throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler h) {
        ((Handler) h).handle(this);
    }
    
    public interface Handler extends EventHandler {
        void handle(SshFxpFsetstat fsetstat);
    }
    
    private static final String strings[] = {
            decode(decodeHex("")),
            decode(decodeHex("")),
            decode(decodeHex("")),
            decode(decodeHex(""))
    };
    
    // Reverses the XOR obfuscation of the string constants.
    private static char[] decodeHex(String s) {
        // Copies the input into a new char array. Only a one-char input is XORed with 0x31 here;
        // longer inputs pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x31;
        }
        return chars;
    }
    
    private static String decode(char[] chars) {
        // Each char is XORed with a key chosen by its index modulo 5. For example, index 7 gives
        // remainder 2 and so key 73, and because XOR undoes itself, applying the same keys again
        // restores the input.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
