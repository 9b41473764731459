/*
 * Handles message type 82, whose body is empty: storing writes nothing but checks the message's
 * exact class, and restoring reads nothing and returns a fresh SshMsgRequestFailure for the
 * context.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgRequestFailure;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgRequestFailureAssembler implements SshMsgAssembler {

    /**
     * Computed once at class load from an empty literal through stringToChars and xorToString; it
     * serves only as the message for the class check in storeMessage.
     */
    private static final String assertMessage = xorToString(stringToChars(""));

    public int getMessageType() {
        return 82;
    }

    public Class[] getMessageClasses() {
        return new Class[]{ SshMsgRequestFailure.class };
    }

    public void storeMessage(SshMsg msg, OutputStream out) throws IOException {
        // Checks exact class equality, so a subclass of SshMsgRequestFailure would not match.
        Assert.areEqual(msg.getClass(), SshMsgRequestFailure.class, assertMessage);
    }

    /**
     * Reads no bytes because the body carries no fields.
     */
    public SshMsg restoreMessage(ConnectionContext context, InputStream in) throws IOException {
        return new SshMsgRequestFailure(context);
    }

    /**
     * Only input of length 1 is altered, by XOR with 0x69.
     */
    private static char[] stringToChars(String s) {
        char[] buffer = s.toCharArray();
        if(buffer.length==1) buffer[0]^=0x69;
        return buffer;
    }

    /**
     * The key cycles by index mod 5; for example index 8 gives 8 % 5 = 3 and uses 0x74. The result
     * is interned.
     */
    private static String xorToString(char[] buffer) {
        for(int i0=0, size=buffer.length; i0<size; i0++) {
            switch(i0%5) {
                case 0: buffer[i0]^=0x06; break;
                case 1: buffer[i0]^=0x32; break;
                case 2: buffer[i0]^=0x22; break;
                case 3: buffer[i0]^=0x74; break;
                default: buffer[i0]^=0x69; break;
            }
        }
        return new String(buffer).intern();
    }
}
