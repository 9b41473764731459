package com.elrorio.inet.ssh.transport.kex.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * This class represents the SSH-MSG-KEXDH_REPLY message.
 * <p/>
 * <p/>
 * The following table describes the fields in the message
 * <pre>
 * =======================================================
 * | Name      | Type  | Description                       |
 * =======================================================
 * | K_S       | string| Server's public host key          |
 * -------------------------------------------------------
 * | f         | mpint | DH Public Key                     |
 * -------------------------------------------------------
 * | signature | string| Signature of the exchange hash    |
 * =======================================================
 * </pre>
 * <p/>
 */

public class SshMsgKexDhReply extends Message {
    public static final int TYPE = 31;
    public static boolean eventFlag;

    private final byte[] serverHostKey;
    private final BigInteger value;
    private final byte[] signature;

    /**
     * Reads a SshMsgKexDhReply instance from an <code>InputStream</code>.
     *
     * @param in the <code>InputStream</code> from which to read the internal representation of the token class.
     * @return the SshMsgKexDhReply instance
     * @throws IOException an I/O error occurred
     */
    public static SshMsgKexDhReply readFrom(final InputStream in) throws IOException {
        Assert.notNull(in);
        byte[] keyK_S = SshString.readValue(in);
        BigInteger fValue = SshMpint.readBigIntegerFrom(in);
        byte[] sigValue = SshString.readValue(in);
        return new SshMsgKexDhReply(keyK_S, fValue, sigValue);
    }

    /**
     * Creates a new SshMsgKexDhReply with the specified values.
     *
     * @param serverHostKey the host key
     * @param kexValue the kex value
     * @param sig the signature
     */
    public SshMsgKexDhReply(final byte[] serverHostKey, final BigInteger kexValue, final byte[] sig) {
        super(TYPE);
        boolean eventFlag = SshMsgKexDhReply.eventFlag;
        Assert.notNull(serverHostKey);
        Assert.notNull(kexValue);
        Assert.notNull(sig);
        this.serverHostKey = serverHostKey;
        value = kexValue;
        signature = sig;
        if (eventFlag) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    public byte[] getServerHostKey() {
        return serverHostKey;
    }

    public BigInteger getF() {
        return value;
    }

    public byte[] getSignature() {
        return signature;
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeValue(serverHostKey, out);
        SshMpint.writeBigIntegerTo(value, out);
        SshString.writeValue(signature, out);
    }

    @Override
    public String toString() {
        boolean eventFlag = SshMsgKexDhReply.eventFlag;
        StringBuffer sb = new StringBuffer();
        sb.append(strings[0]);
        sb.append(strings[1]).append(value);
        String s = sb.toString();
        if (AbstractEvent.flipped) {
            SshMsgKexDhReply.eventFlag = !eventFlag;
        }
        return s;
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepareChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x31;
        }
        return chars;
    }

    // XORs the characters with a repeating five-value key and interns the result.
    private static String decodeString(final char[] strArray) {
        int len = strArray.length;
        for (int i=0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    strArray[i] ^= 0x4D;
                    break;
                case 1:
                    strArray[i] ^= 0x39;
                    break;
                case 2:
                    strArray[i] ^= 0x69;
                    break;
                case 3:
                    strArray[i] ^= 0x60;
                    break;
                default:
                    strArray[i] ^= 0x31;
                    break;
            }
        }
        return new String(strArray).intern();
    }

    private static final String[] strings = new String[] {
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };
}
