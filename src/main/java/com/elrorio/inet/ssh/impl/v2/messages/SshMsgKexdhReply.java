/*
 * Holds the three byte arrays of a key-exchange reply: a server host key, an exchange value f and
 * a signature. The constructor passes each one through Assert.notNull and keeps it by reference.
 * The f value is also offered as a BigInteger. accept casts the handler to the nested Handler and
 * calls back with this message, and getParametersString interleaves labels from the static strings
 * array with hex dumps of all three arrays.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

import java.math.BigInteger;

public final class SshMsgKexdhReply extends SshMsg {
    private final byte[] serverHostKey;
    private final byte[] exchangeValue;
    private final byte[] signature;

    public SshMsgKexdhReply(ConnectionContext context, byte[] serverHostKey, byte[] exchangeValue, byte[] signature) {
        super(context);
        Assert.notNull(serverHostKey);
        this.serverHostKey = serverHostKey;
        Assert.notNull(exchangeValue);
        this.exchangeValue = exchangeValue;
        Assert.notNull(signature);
        this.signature = signature;
    }

    public byte[] getServerHostKey() {
        return serverHostKey;
    }

    public byte[] getF() {
        return exchangeValue;
    }

    public BigInteger getFValue() {
        // The bytes are read as a signed big-endian two's-complement value, so a single 0xFF byte
        // gives -1. A positive value whose top bit is set therefore needs a leading zero byte.
        return new BigInteger(exchangeValue);
    }

    public byte[] getSignature() {
        return signature;
    }

    @Override
    public String getName() {
        return strings[4];
    }

    @Override
    public String getParametersString() {
        // Labels are taken by index in the order 1, 0, 3, 2, so a label's position in the array
        // does not match its place in the text.
        return strings[1] + id + strings[0] + HexFormat.formatData(serverHostKey) + strings[3] + HexFormat.formatData(exchangeValue) + strings[2] + HexFormat.formatData(signature);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(SshMsgKexdhReply msg);
    }

    private static final String[] strings = new String[]{decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars(""))};

    private static char[] decodeChars(String inputString) {
        char[] chars = inputString.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 30);
        }

        return chars;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decrypt(char[] encryptedChars) {
        for(int i = 0; i < encryptedChars.length; ++i) {
            char currentChar = encryptedChars[i];
            byte keyByte;
            // Index 5 wraps to 5 % 5 = 0 and reuses key 16, so each run of five characters shares
            // the same key pattern.
            switch(i % 5) {
                case 0:
                    keyByte = 16;
                    break;
                case 1:
                    keyByte = 107;
                    break;
                case 2:
                    keyByte = 1;
                    break;
                case 3:
                    keyByte = 92;
                    break;
                default:
                    keyByte = 30;
            }

            encryptedChars[i] = (char)(currentChar ^ keyByte);
        }

        return (new String(encryptedChars)).intern();
    }
}
