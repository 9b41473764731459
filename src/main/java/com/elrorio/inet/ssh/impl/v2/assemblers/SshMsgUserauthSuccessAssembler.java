/*
 * Handles message type 52, which carries no payload: storing writes nothing and only checks the
 * message's exact class, and restoring builds a success message from the connection context
 * without reading the stream. The assertion text is a static constant built at class load by the
 * same two-step character transform as the other classes, here with keys 81, 22, 59, 33 and 109.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthSuccess;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgUserauthSuccessAssembler implements SshMsgAssembler {

    private static final String assertMessage = decodeString(prepareChars(""));

    public int getMessageType() {
        return 52;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgUserauthSuccess.class };
    }

    public void storeMessage(SshMsg m, OutputStream out) throws IOException {
        // The runtime class is compared exactly, so an instance of a subclass of
        // SshMsgUserauthSuccess would not match; nothing is written to out.
        Assert.areEqual(m.getClass(),SshMsgUserauthSuccess.class, assertMessage);
    }

    /**
     * The stream is left untouched because this message has no fields to read.
     */
    public SshMsg restoreMessage(ConnectionContext cc, InputStream in) throws IOException {
        return new SshMsgUserauthSuccess(cc);
    }

    private static char[] prepareChars(String value) {
        char[] c = value.toCharArray();
        // Only a one-character input is changed, by XOR with 109; other lengths pass through.
        if (c.length == 1)
            c[0] = (char)(((int) c[0]) ^ 109);
        return c;
    }

    // Removes the rotating XOR mask from an encoded string constant
    private static String decodeString(char[] value) {
        // The key depends on i mod 5, so position 2 and position 7 are both XORed with 59.
        for (int i = 0, l = value.length; i < l; i++)
            switch (i % 5)
            {
                case 0:
                    value[i] = (char)((int) value[i] ^ 81);
                    break;
                case 1:
                    value[i] = (char)((int) value[i] ^ 22);
                    break;
                case 2:
                    value[i] = (char)((int) value[i] ^ 59);
                    break;
                case 3:
                    value[i] = (char)((int) value[i] ^ 33);
                    break;
                default:
                    value[i] = (char)((int) value[i] ^ 109);
                    break;
            }
        return new String(value).intern();
    }

}
