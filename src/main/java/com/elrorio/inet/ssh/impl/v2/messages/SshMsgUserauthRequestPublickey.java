/*
 * Represents an SSH2 user-authentication request for the public-key method, holding the key
 * algorithm name, the public key blob and an optional signature. The String constructor encodes
 * user, service and algorithm through StringTools with strings[0], passes the key and signature
 * bytes unchanged, and delegates to the byte constructor. getParametersString builds a readable
 * summary, decoding the algorithm and formatting the binary fields as hex.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;

/**
 * Implements SSH2 'SSH_MSG_USERAUTH_REQUEST' protocol message with public key method.
 */
public final class SshMsgUserauthRequestPublickey extends SshMsgUserauthRequest {

    public final static String METHOD_STRING= xorDecode(toChars(""));

    /**
     * Declared before METHOD because METHOD reads strings[0] during static initialization, which
     * runs in declaration order.
     */
    private static final String[] strings={ xorDecode(toChars("")), xorDecode(toChars("")), xorDecode(toChars("")), xorDecode(toChars(""))};

    public final static byte[] METHOD= StringTools.encode(METHOD_STRING, strings[0]);

    private final byte[] keyAlgorithm;
    private final byte[] publicKey;
    private final byte[] signature;

    /**
     * Constructs a {@link SshMsgUserauthRequestPublickey} object.
     * @param userName a {@code byte} array that specfies user name.
     * @param service a {@code byte} array that specifies service name.
     */
    public SshMsgUserauthRequestPublickey(ConnectionContext context, byte[] userName, byte[] service, byte[] keyAlgorithm, byte[] publicKey, byte[] signature) {
        super(context, userName, service, METHOD);
        Assert.notNull(keyAlgorithm);
        this.keyAlgorithm = keyAlgorithm;
        Assert.notNull(publicKey);
        this.publicKey = publicKey;
        // Only keyAlgorithm and publicKey are asserted non-null; signature may be null.
        this.signature = signature;
    }

    public SshMsgUserauthRequestPublickey(ConnectionContext context, String userName, String service, String keyAlgorithm, byte[] publicKey, byte[] signature) {
        this(context, StringTools.encode(userName, strings[0]), StringTools.encode(service, strings[0]), StringTools.encode(keyAlgorithm, strings[0]), publicKey, signature);
    }

    public byte[] getKeyAlgorithm() {
        return keyAlgorithm;
    }

    public String getKeyAlgorithmString() {
        return StringTools.decode(keyAlgorithm, strings[0]);
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public byte[] getSignature() {
        return signature;
    }

    @Override
    public String getParametersString() {
        // The order is strings[3], the decoded algorithm, strings[1] and the hex key; strings[2]
        // and the hex signature are added only when a signature is present, so a null signature
        // prints nothing for it.
        return super.getParametersString() + strings[3] + getKeyAlgorithmString() + strings[1] + HexFormat.formatData(publicKey) + (signature != null ? strings[2] + HexFormat.formatData(signature) : "");
    }

    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 80;
        }
        return chars;
    }

    /**
     * Rewrites the array in place, XORing index i with keyAt(i); the result is interned.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char) (chars[i] ^ keyAt(i));
        }
        return new String(chars).intern();
    }

    /**
     * Index 6 gives 6 % 5 = 1, so 52.
     */
    private static int keyAt(int index) {
        switch (index % 5) {
            case 0: return 15;
            case 1: return 52;
            case 2: return 8;
            case 3: return 77;
            default: return 80;
        }
    }

}
