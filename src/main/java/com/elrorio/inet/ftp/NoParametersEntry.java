/*
 * A reply with a fixed name and no parameters; it holds only the connection context that BaseReply
 * receives. getParametersString returns the literal "". accept casts the handler to
 * TerminalMessageHandler, so the handler passed in must implement that interface.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.event.EventHandler;

public final class NoParametersEntry extends BaseReply {

    /**
     * Decoded once when the class loads and shared by every instance.
     */
    private static final String name = decode(toChars(""));

    // XORs each character with a key that cycles every five positions
    private static String decode(char[] chars) {
        int length = chars.length;
        // buffer aliases chars, so decoding rewrites the caller's array in place.
        char[] buffer = chars;
        for (int i = 0; length > i; i++) {
            char[] target = buffer;
            int index = i;
            switch (i % 5) {
                case 0:
                    target[index] = (char) (target[index] ^ 22);
                    break;
                case 1:
                    target[index] = (char) (target[index] ^ 15);
                    break;
                case 2:
                    target[index] = (char) (target[index] ^ '(');
                    break;
                case 3:
                    target[index] = (char) (target[index] ^ 'W');
                    break;
                default:
                    target[index] = (char) (target[index] ^ 'v');
                    break;
            }
        }
        return new String(buffer).intern();
    }

    public NoParametersEntry(ConnectionContext connectionContext) {
        super(connectionContext);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getParametersString() {
        // This reply has no parameters, so the parameter text is the literal "" for every
        // instance.
        return "";
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((TerminalMessageHandler) eventHandler).visit(this);
    }

    private static char[] toChars(String text) {
        char[] charArray = text.toCharArray();
        if (charArray.length == 1) {
            // This pre-XOR for single characters uses the same key as decode's default branch.
            charArray[0] = (char) (charArray[0] ^ 118);
        }
        return charArray;
    }
}
