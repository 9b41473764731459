/*
 * A success reply that keeps a response payload as raw bytes, checked with Assert.notNull and held
 * by reference. accept casts the handler to the nested Handler and calls back with this message.
 * getParametersString shows the id and a hex dump of the leading part of the payload, framed by
 * labels from the static strings array.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class SshMsgRequestSuccess extends SshMsg {
    private final byte[] data;

    public SshMsgRequestSuccess(ConnectionContext context, byte[] data) {
        super(context);
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public String getParametersString() {
        // HexFormat.formatData gets offset 0 and a count of adjustSize(data.length), so the dump
        // covers that many leading bytes rather than always the whole array.
        // SshMsgGlobalRequestUnknown limits its dump the same way.
        return strings[0] + id + strings[1] + HexFormat.formatData(data, 0, adjustSize(data.length));
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(SshMsgRequestSuccess msg);
    }

    private static final String[] strings = new String[]{decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars(""))};

    private static char[] decodeChars(String inputString) {
        char[] chars = inputString.toCharArray();

        // Only one-character input gets this extra XOR with 114, which is also the key decrypt
        // uses at index 4.
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 114);
        }

        return chars;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decrypt(char[] encryptedChars) {
        for(int i = 0; i < encryptedChars.length; ++i) {
            char currentChar = encryptedChars[i];
            byte keyByte;
            // Index 5 wraps to 5 % 5 = 0 and reuses key 13.
            switch(i % 5) {
                case 0:
                    keyByte = 13;
                    break;
                case 1:
                    keyByte = 55;
                    break;
                case 2:
                    keyByte = 111;
                    break;
                case 3:
                    keyByte = 122;
                    break;
                default:
                    keyByte = 114;
            }

            encryptedChars[i] = (char)(currentChar ^ keyByte);
        }

        return (new String(encryptedChars)).intern();
    }
}
