/*
 * Writes and reads the method-specific tail of a public-key user-authentication request: a boolean
 * saying whether a signature follows, the key algorithm name, the public key blob, and the
 * signature only when the boolean is true. storeMessage and restoreMessage mirror each other, so a
 * message written with a null signature reads back with a null signature. The method name from
 * getMethod is a static constant built once at class load by prepareChars and then decodeString.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequestPublickey;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgUserauthRequestPublickeyAssembler implements SshMsgUserauthRequestSubAssembler {

    /**
     * Computed once when the class loads; prepareChars builds the array and decodeString then
     * rewrites it in place.
     */
    private static final String method = decodeString(prepareChars(""));

    public String getMethod() {
        return method;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgUserauthRequestPublickey.class };
    }

    public void storeMessage(SshMsg sshMsg, OutputStream out) throws IOException {
        SshMsgUserauthRequestPublickey msg = (SshMsgUserauthRequestPublickey) sshMsg;
        // A null signature selects the query form: the flag goes out false and the signature field
        // is left out, so the reader must not expect it.
        if (msg.getSignature() == null) {
            SshBoolean.writeValue(false, out);
            SshString.writeValue(msg.getKeyAlgorithm(), out);
            SshString.writeValue(msg.getPublicKey(), out);
        } else {
            SshBoolean.writeValue(true, out);
            SshString.writeValue(msg.getKeyAlgorithm(), out);
            SshString.writeValue(msg.getPublicKey(), out);
            SshString.writeValue(msg.getSignature(), out);
        }
    }

    /**
     * sshPublickey and s pass unchanged into the new message and are not read from the stream
     * here; the read order must match storeMessage: flag, algorithm, key, then the signature only
     * if the flag was true.
     */
    public SshMsg restoreMessage(ConnectionContext c, byte[] sshPublickey, byte[] s, InputStream in) throws IOException {
        boolean hasSignature = SshBoolean.readValue(in);
        byte[] keyAlgorithm = SshString.readValue(in);
        byte[] publicKey = SshString.readValue(in);
        byte[] signature = null;
        if (hasSignature) {
            signature = SshString.readValue(in);
        }

        return new SshMsgUserauthRequestPublickey(c, sshPublickey, s, keyAlgorithm, publicKey, signature);
    }

    /**
     * Only a one-character input is changed, by XOR with 12; any other length comes back
     * unchanged.
     */
    private static char[] prepareChars(String value) {
        char[] c = value.toCharArray();
        if (c.length == 1)
            c[0] = (char)(((int) c[0]) ^ 12);
        return c;
    }

    // Removes the rotating XOR mask from an encoded string constant
    private static String decodeString(char[] value) {
        // Each character is XORed with a key picked by its index mod 5, so index 0 uses 23, index
        // 1 uses 75, and index 5 cycles back to 23.
        for (int i = 0, l = value.length; i < l; i++)
            switch (i % 5)
            {
                case 0:
                    value[i] = (char)((int) value[i] ^ 23);
                    break;
                case 1:
                    value[i] = (char)((int) value[i] ^ 75);
                    break;
                case 2:
                    value[i] = (char)((int) value[i] ^ 22);
                    break;
                case 3:
                    value[i] = (char)((int) value[i] ^ 86);
                    break;
                default:
                    value[i] = (char)((int) value[i] ^ 12);
                    break;
            }
        // intern returns the pooled instance, so equal results share one String object.
        return new String(value).intern();
    }

}
