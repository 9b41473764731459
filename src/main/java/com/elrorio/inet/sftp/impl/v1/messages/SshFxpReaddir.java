/*
 * Holds a request id and a handle byte array and exposes them for handlers and display. It is
 * built with an explicit id or with the one from getId on the connection context, and accept
 * dispatches it to a Handler. Its text comes from three labels decoded once from a static table
 * when the class is initialised.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class SshFxpReaddir extends SshFxp {
    private final byte[] handle;
    
    public SshFxpReaddir(ConnectionContext cc, long id, byte[] handle) {
        super(cc, id);
        // Assert.notNull checks the handle, which is then stored by reference.
        Assert.notNull(handle);
        this.handle = handle;
    }
    
    public SshFxpReaddir(ConnectionContext cc, byte[] handle) {
        // Asks getId(cc) for the id.
        this(cc, getId(cc), handle);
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
        // Places label 1, the id, label 0, and the handle formatted with HexFormat.formatData;
        // label 2 is the name.
        return strings[1] + id + strings[0] + HexFormat.formatData(handle);
    }
    
    @Override
    protected void accept(EventHandler h) {
        ((Handler) h).handle(this);
    }
    
    public interface Handler extends EventHandler {
        void handle(SshFxpReaddir readdir);
    }
    
    private static final String strings[] = {
            decode(decodeHex("")),
            decode(decodeHex("")),
            decode(decodeHex(""))
    };
    
    // Reverses the XOR obfuscation of the string constants.
    private static char[] decodeHex(String s) {
        // Only a one-char input is changed here, by XOR with 0x2e (46).
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2e;
        }
        return chars;
    }
    
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 3 gives key 94, and index 8 wraps back to that same key.
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned, so equal labels are shared.
        return new String(chars).intern();
    }
}
