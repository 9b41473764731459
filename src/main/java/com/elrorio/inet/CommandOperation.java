/*
 * Carries one non-null string command and hands itself, with the connection it arrived on, to an
 * AsyncMessageHandler, so the handler picks its own method for this type. The toString prefix is
 * built once, when the class loads, by passing a literal through toChars and then decode.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.net.AsyncMessageConnection;

/**
 * Operation with a single string parameter
 */
public class CommandOperation implements ConnectionHandler<AsyncMessageHandler> {

    /**
     * Never null, because the constructor rejects null through Assert.notNull before assigning it.
     */
    public final String command;

    private static final String TO_STRING_PREFIX = decode(toChars(""));

    public CommandOperation(String command) {
        Assert.notNull(command);
        this.command = command;
    }

    /**
     * The caller only knows the handler's type parameter; calling back with this selects the
     * handler's method for CommandOperation.
     */
    public void handle(AsyncMessageHandler handler, AsyncMessageConnection<Message2> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        return TO_STRING_PREFIX + command + '\'' + '}';
    }

    /**
     * First step of decoding an obfuscated string constant.
     */
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        // Only a one-character input gets this extra XOR, and its char is XOR-ed again at index 0
        // in decode; empty or longer inputs pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x6e;
        }
        return chars;
    }

    /**
     * Second step of decoding an obfuscated string constant.
     */
    private static String decode(char[] chars) {
        // Each position i is XOR-ed with the key picked by i % 5, so the keys repeat every five
        // chars and positions 0, 5 and 10 share one key; the array is changed in place.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }

}
