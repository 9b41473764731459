/*
 * Holds a public-key acceptance reply as a standalone object: the connection context, a mutable
 * message id, the key algorithm name and the raw key bytes. Only the algorithm has a String form,
 * which is encoded and decoded through strings[3]; the key always stays binary. asResponse writes
 * the algorithm and then the key as SshString values into a buffer. It wraps those bytes in a
 * SshMsgUserauthRequestResponse with the same session and the id most recently given to setId.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;

import java.io.ByteArrayOutputStream;

/**
 * Representation of SSH_MSG_USERAUTH_PK_OK.
 */
public final class SshMsgUserauthPkOk {
    private final ConnectionContext session;
    /**
     * Stays 0 until setId is called; asResponse and toString read it as it is at the time of the
     * call.
     */
    private long messageId;

    private final byte[] keyAlgorithm;
    private final byte[] key;

    private static final String[] strings = new String[] { xorDecode(toChars("")),  xorDecode(toChars("")),  xorDecode(toChars("")),  xorDecode(toChars("")) };


    /**
     * All three arguments are checked for null before being stored.
     */
    public SshMsgUserauthPkOk(ConnectionContext session, byte[] keyAlgorithm, byte[] key) {
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(keyAlgorithm);
        this.keyAlgorithm = keyAlgorithm;
        Assert.notNull(key);
        this.key = key;
    }

    /**
     * Only the algorithm name is encoded; the key bytes pass through unchanged.
     */
    public SshMsgUserauthPkOk(ConnectionContext context,
                              String keyAlgorithm,
                              byte[] key) {
        this(context,
             StringTools.encode(keyAlgorithm,
                                strings[3]),
             key);
    }

    public ConnectionContext getSession() {
        return session;
    }

    public long getId() {
        return messageId;
    }

    public void setId(long messageId) {
        this.messageId = messageId;
    }

    public byte[] getKeyAlgorithm() {
        return keyAlgorithm;
    }

    public String getKeyAlgorithmString() {
        return StringTools.decode(keyAlgorithm,
                                  strings[3]);
    }

    public byte[] getKey() {
        return key;
    }

    /**
     * Converts this request to a SshMsgUserauthRequestResponse message.
     * @return the converted message
     */
    public SshMsgUserauthRequestResponse asResponse() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // The algorithm is written before the key, so the payload holds two SshString values
            // in that order.
            SshString.writeValue(keyAlgorithm,
                                 baos);
            SshString.writeValue(key,
                                 baos);

            SshMsgUserauthRequestResponse response = new SshMsgUserauthRequestResponse(session,
                                                                                       baos.toByteArray());
            // Copies the id at call time; calling setId on this object later does not affect the
            // response.
            response.setId(messageId);
            return response;
        } catch (Exception e) {
            // Checked exceptions from SshString.writeValue are rethrown as RuntimeException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        // Renders the whole key with HexFormat.formatData, so the output grows with the key
        // length.
        return strings[0] + messageId + strings[1] + getKeyAlgorithmString() + strings[2] + HexFormat.formatData(key);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();

        // A one-character input gets an extra XOR with 18 here before xorDecode applies 103 at
        // index 0.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 18);

        return chars;
    }

    /**
     * XORs each char with a key chosen by i % 5, so index 4 uses 18 and index 5 wraps back to 103.
     * The result is interned.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, to = chars.length; i < to; i++) {
            chars[i] ^= (i % 5) == 3
                    ? 41
                    : ((i % 5) == 2
                    ? 106
                    : ((i % 5) == 0
                    ? 103
                    : ((i % 5) == 1
                    ? 115
                    : 18)));
        }

        return new String(chars).intern();
    }
}
