/*
 * Wraps a key-exchange value e, held in the publicKey field, and offers it both as raw bytes and
 * as a BigInteger. accept casts the handler to the nested Handler and calls back with this
 * message. getName and getParametersString build their text from labels in the static strings
 * array, which is filled at class load.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

import java.math.BigInteger;

public final class SshMsgKexdhInit extends SshMsg {
    private final byte[] publicKey;

    public SshMsgKexdhInit(ConnectionContext context, byte[] publicKey) {
        super(context);
        Assert.notNull(publicKey);
        this.publicKey = publicKey;
    }

    public byte[] getE() {
        // Returns the stored array itself, the same reference the constructor received.
        return publicKey;
    }

    public BigInteger getEValue() {
        // new BigInteger(byte[]) reads the bytes as a big-endian two's-complement number, so
        // {0x80} gives -128 while {0x00, 0x80} gives 128. A new object is built on each call.
        return new BigInteger(publicKey);
    }

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public String getParametersString() {
        // The labels at indexes 1 and 0 are used in that order around the id, followed by a hex
        // dump of the whole array.
        return strings[1] + id + strings[0] + new HexFormat().format(publicKey);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(SshMsgKexdhInit msg);
    }

    private static final String[] strings = new String[]{decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars(""))};

    private static char[] decodeChars(String inputString) {
        char[] chars = inputString.toCharArray();

        if (chars.length == 1) {
            // Single-character input is XORed with 97 here and then with 38 in decrypt, since
            // index 0 uses 38.
            chars[0] = (char)(chars[0] ^ 97);
        }

        return chars;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decrypt(char[] encryptedChars) {
        for(int i = 0; i < encryptedChars.length; ++i) {
            char currentChar = encryptedChars[i];
            byte keyByte;
            switch(i % 5) {
                case 0:
                    keyByte = 38;
                    break;
                case 1:
                    keyByte = 79;
                    break;
                case 2:
                    keyByte = 48;
                    break;
                case 3:
                    keyByte = 4;
                    break;
                default:
                    keyByte = 97;
            }

            encryptedChars[i] = (char)(currentChar ^ keyByte);
        }

        return (new String(encryptedChars)).intern();
    }
}
