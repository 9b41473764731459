package com.elrorio.inet.ssh.transport.kex.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * This class represents the SSH-MSG-KEXDH_INIT message.
 * <p/>
 * <p/>
 * The following table describes the fields in the message
 * <pre>
 * =======================================================
 * | Name | Type | Description                           |
 * =======================================================
 * | e    | mpint| Client's public exchange value        |
 * =======================================================
 * </pre>
 * <p/>
 */

public class SshMsgKexDhInit extends Message {
    public static final int TYPE = 30;

    private final BigInteger exponent;

    /**
     * Reads a SshMsgKexDhInit instance from an <code>InputStream</code>.
     *
     * @param in the <code>InputStream</code> from which to read the internal representation of the token class.
     * @return the SshMsgKexDhInit instance
     * @throws IOException an I/O error occurred
     */
    public static SshMsgKexDhInit readFrom(final InputStream in) throws IOException {
        Assert.notNull(in);
        BigInteger e = SshMpint.readBigIntegerFrom(in);
        return new SshMsgKexDhInit(e);
    }

    /**
     * Creates a new SshMsgKexDhInit with the specified exponent.
     *
     * @param exp the exponent
     */
    public SshMsgKexDhInit(final BigInteger exp) {
        super(TYPE);
        Assert.notNull(exp);
        exponent = exp;
    }

    /**
     * Returns the exponent of this instance.
     *
     * @return the exponenet.
     */
    public BigInteger getE() {
        return exponent;
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {
        super.writeTo(out);
        SshMpint.writeBigIntegerTo(exponent, out);
    }

    @Override
    public String toString() {
        return label + exponent;
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepareChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x34;
        }
        return chars;
    }

    // XORs the characters with a repeating five-value key and interns the result.
    private static String decodeString(final char[] strArray) {
        int len = strArray.length;
        for (int i=0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    strArray[i] ^= 0x05;
                    break;
                case 1:
                    strArray[i] ^= 0x2D;
                    break;
                case 2:
                    strArray[i] ^= 0x2F;
                    break;
                case 3:
                    strArray[i] ^= 0x72;
                    break;
                default:
                    strArray[i] ^= 0x34;
                    break;
            }
        }
        return new String(strArray).intern();
    }

    private static final String label = decodeString(prepareChars(""));
}
