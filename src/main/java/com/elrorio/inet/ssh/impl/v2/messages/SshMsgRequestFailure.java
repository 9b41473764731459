/*
 * A payload-free failure reply that carries only its connection context. Handlers receive it
 * through accept, which casts the EventHandler to the nested Handler, so a handler lacking that
 * interface causes a ClassCastException. The name and parameter text are labels from the static
 * strings array.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.event.EventHandler;

public final class SshMsgRequestFailure extends SshMsg {

    public SshMsgRequestFailure(ConnectionContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // Index 0 holds the parameter label and index 1 the name, the reverse of SshMsgNewkeys.
        return strings[0] + id;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(SshMsgRequestFailure msg);
    }

    private static final String[] strings = new String[]{decrypt(decodeChars("")), decrypt(decodeChars(""))};

    private static char[] decodeChars(String inputString) {
        char[] chars = inputString.toCharArray();

        // Single-character input is XORed with 79 here and then with 10 in decrypt, since index 0
        // uses 10.
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 79);
        }

        return chars;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decrypt(char[] encryptedChars) {
        for(int i = 0; i < encryptedChars.length; ++i) {
            char currentChar = encryptedChars[i];
            byte keyByte;
            // Keys repeat every five characters, so index 3 and index 8 both use 26.
            switch(i % 5) {
                case 0:
                    keyByte = 10;
                    break;
                case 1:
                    keyByte = 122;
                    break;
                case 2:
                    keyByte = 2;
                    break;
                case 3:
                    keyByte = 26;
                    break;
                default:
                    keyByte = 79;
            }

            encryptedChars[i] = (char)(currentChar ^ keyByte);
        }

        return (new String(encryptedChars)).intern();
    }
}
