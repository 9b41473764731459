/*
 * Carries an ignorable payload of raw bytes, exposed through getData. accept dispatches it by
 * casting the handler to the nested Handler and calling handle with this message. getName and
 * getParametersString read labels from the static strings array, which is filled at class load
 * before any instance can use it.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.event.EventHandler;

public final class SshMsgIgnore extends SshMsg {
    private final byte[] data;

    public SshMsgIgnore(ConnectionContext context, byte[] data) {
        super(context);
        // The array is stored as passed, and getData returns that same reference.
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // The text holds only the label and the message id; the payload bytes are not included.
        return strings[0] + id;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(SshMsgIgnore msg);
    }

    private static final String[] strings = new String[]{decrypt(decodeChars("")), decrypt(decodeChars(""))};

    private static char[] decodeChars(String inputString) {
        char[] chars = inputString.toCharArray();

        // Only one-character input gets this extra XOR with 30, which is also the value decrypt
        // uses for indexes 4, 9, 14 and so on.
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
            switch(i % 5) {
                case 0:
                    keyByte = 26;
                    break;
                case 1:
                    keyByte = 84;
                    break;
                case 2:
                    keyByte = 104;
                    break;
                case 3:
                    keyByte = 71;
                    break;
                default:
                    keyByte = 30;
            }

            encryptedChars[i] = (char)(currentChar ^ keyByte);
        }

        return (new String(encryptedChars)).intern();
    }
}
