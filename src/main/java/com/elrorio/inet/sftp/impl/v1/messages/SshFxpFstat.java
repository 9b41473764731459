/*
 * Holds a request id and a handle byte array, offers them through getters, and renders them for
 * display as a name plus a parameter line. An instance gets its id either from the caller or from
 * getId on the connection context, and accept routes it to a Handler. All label text comes from a
 * static table that is decoded once when the class loads.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class SshFxpFstat extends SshFxp {
    private final byte[] handle;
    
    public SshFxpFstat(ConnectionContext cc, long id, byte[] handle) {
        super(cc, id);
        // The handle reference is kept as given, without a copy.
        Assert.notNull(handle);
        this.handle = handle;
    }
    
    public SshFxpFstat(ConnectionContext cc, byte[] handle) {
        // The id comes from getId(cc) rather than from the caller.
        this(cc, getId(cc), handle);
    }
    
    public byte[] getHandle() {
        return handle;
    }
    
    @Override
    public String getName() {
        return strings[0];
    }
    
    @Override
    public String getParametersString() {
        // Uses labels 1 and 2 around the id and the hex form of the handle; label 0 belongs to
        // getName.
        return strings[1] + id + strings[2] + (new HexFormat()).format(handle);
    }
    
    @Override
    protected void accept(EventHandler h) {
        ((Handler) h).handle(this);
    }
    
    public interface Handler extends EventHandler {
        void handle(SshFxpFstat fstat);
    }
    
    private static final String strings[] = {
            decode(decodeHex("")),
            decode(decodeHex("")),
            decode(decodeHex(""))
    };
    
    // Reverses the XOR obfuscation of the string constants.
    private static char[] decodeHex(String s) {
        // A one-char input has that char XORed with 0x41 (65). It is then XORed again in decode
        // with the index-0 key 22, for a net XOR of 87.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x41;
        }
        return chars;
    }
    
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles every five chars. Index 6 gives remainder 1, so key 100.
            switch (i % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Equal decoded labels share one interned instance.
        return new String(chars).intern();
    }
}
