/*
 * A message with no payload of its own; it stores only the connection context given to SshMsg.
 * accept casts the handler to the nested Handler and calls back with this message. The name and
 * parameter text come from two labels in the static strings array, which is filled at class load.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.event.EventHandler;

public final class SshMsgNewkeys extends SshMsg {

    public SshMsgNewkeys(ConnectionContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // With no other fields, the parameter text is just the label at index 1 followed by the
        // id.
        return strings[1] + id;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(SshMsgNewkeys msg);
    }

    private static final String[] strings = new String[]{decrypt(decodeChars("")), decrypt(decodeChars(""))};

    private static char[] decodeChars(String inputString) {
        char[] chars = inputString.toCharArray();

        // A one-character literal is XORed with 32 here, then with 74 in decrypt, since index 0
        // uses 74.
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 32);
        }

        return chars;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decrypt(char[] encryptedChars) {
        for(int i = 0; i < encryptedChars.length; ++i) {
            char currentChar = encryptedChars[i];
            byte keyByte;
            // Index 6 gives 6 % 5 = 1 and so uses key 39.
            switch(i % 5) {
                case 0:
                    keyByte = 74;
                    break;
                case 1:
                    keyByte = 39;
                    break;
                case 2:
                    keyByte = 36;
                    break;
                case 3:
                    keyByte = 106;
                    break;
                default:
                    keyByte = 32;
            }

            encryptedChars[i] = (char)(currentChar ^ keyByte);
        }

        return (new String(encryptedChars)).intern();
    }
}
