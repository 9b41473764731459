/*
 * Holds a request id and a handle byte array and exposes them for handlers and display. Unlike the
 * other messages here, it has only one constructor, and that constructor needs an explicit id.
 * accept dispatches to Handler, and the display text draws on a static label table decoded once
 * when the class is initialised.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class SshFxpHandle extends SshFxp {
    private final byte[] handle;
    
    public SshFxpHandle(ConnectionContext cc, long id, byte[] handle) {
        super(cc, id);
        // A null handle is rejected by Assert.notNull. A non-null array is kept by reference.
        Assert.notNull(handle);
        this.handle = handle;
    }
    
    public byte[] getHandle() {
        return handle;
    }
    
    @Override
    public String getName() {
        return strings[2];
    }
    
    @Override
    public String getParametersString() {
        // Combines labels 0 and 1 with the id and the handle in hex.
        return strings[0] + id + strings[1] + (new HexFormat()).format(handle);
    }
    
    @Override
    protected void accept(EventHandler h) {
        ((Handler) h).handle(this);
    }
    
    public interface Handler extends EventHandler {
        void handle(SshFxpHandle fxpHandle);
    }
    
    private static final String strings[] = {
            decode(decodeHex("")),
            decode(decodeHex("")),
            decode(decodeHex(""))
    };
    
    // Reverses the XOR obfuscation of the string constants.
    private static char[] decodeHex(String s) {
        // Only a one-char input is changed here, by XOR with 0x16 (22).
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x16;
        }
        return chars;
    }
    
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Remainder 4 uses key 22, the same value as decodeHex's constant. A one-char input,
            // however, sits at index 0 and gets key 84, so its net XOR is 0x16 ^ 0x54 = 0x42.
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The result is interned, so equal labels are the same object.
        return new String(chars).intern();
    }
}
