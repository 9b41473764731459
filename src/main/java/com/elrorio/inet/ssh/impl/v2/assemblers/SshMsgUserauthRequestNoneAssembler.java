/*
 * Subassembler for userauth requests whose method adds no data after the header. Its getMethod
 * value is the String key the parent SshMsgUserauthRequestAssembler uses to pick it. Storing
 * writes nothing beyond an exact-class check, and restoring builds an SshMsgUserauthRequestNone
 * from the username and service the parent has already read.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequestNone;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A subassembler for userauth requests that carry no method-specific data.
 */
public final class SshMsgUserauthRequestNoneAssembler implements SshMsgUserauthRequestSubAssembler {

    /**
     * Built once at class load: the first entry is the message for the class check, and the second
     * is the method name this subassembler is registered under.
     */
    private static final String[] texts = new String[] {
        xorToString(stringToChars("")),
        xorToString(stringToChars(""))
    };

    public String getMethod() {
        // The parent uses this as a map key, and restoreMessage there looks it up by decoded
        // method bytes, so it must match what arrives on the wire.
        return texts[1];
    }

    public Class[] getMessageClasses() {
        return new Class[]{ SshMsgUserauthRequestNone.class };
    }

    public void storeMessage(SshMsg msg, OutputStream out) throws IOException {
        // Only exact class equality passes; nothing is written to the stream.
        Assert.areEqual(msg.getClass(), SshMsgUserauthRequestNone.class, texts[0]);
    }

    public SshMsg restoreMessage(ConnectionContext context, byte[] username, byte[] service, InputStream in) throws IOException {
        // Reads nothing from the stream, since the parent has already consumed the header.
        return new SshMsgUserauthRequestNone(context, username, service);
    }

    /**
     * Only a one-character input is changed, XORed with 0x64.
     */
    private static char[] stringToChars(String s) {
        char[] buffer = s.toCharArray();
        if(buffer.length==1) buffer[0]^=0x64;
        return buffer;
    }

    /**
     * The key cycles by index mod 5; for example index 3 uses 0x5c and index 5 wraps to 0x17. The
     * result is interned.
     */
    private static String xorToString(char[] buffer) {
        for(int i0=0, size=buffer.length; i0<size; i0++) {
            switch(i0%5) {
                case 0: buffer[i0]^=0x17; break;
                case 1: buffer[i0]^=0x79; break;
                case 2: buffer[i0]^=0x12; break;
                case 3: buffer[i0]^=0x5c; break;
                default: buffer[i0]^=0x64; break;
            }
        }
        return new String(buffer).intern();
    }
}
