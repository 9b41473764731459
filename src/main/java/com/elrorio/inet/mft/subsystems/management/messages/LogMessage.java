/*
 * Carries one string of data to LogMessage.Handler through accept. The string is checked with
 * Assert.notNull in the constructor and the setter, but stays null after the no-arg constructor
 * until it is set. toString builds its output from a prefix decoded once at class load, the data,
 * a single quote and a closing brace. The prefix comes from a literal run through toXorChars and
 * xorDecode.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class LogMessage implements Message<LogMessage.Handler> {

    private String data;

    private static final String prefix = xorDecode(toXorChars(""));

    public LogMessage(String data) {
        Assert.notNull(data);

        // The string is kept as given and is not trimmed or copied here.
        this.data = data;
    }

    public LogMessage() {
    }

    @Override
    public void accept(Handler handler, ManagementConnection connection) {
        // Passing this selects the LogMessage overload of handle. The connection goes through
        // unchanged.
        handler.handle(this, connection);
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        Assert.notNull(data);

        this.data = data;
    }

    @Override
    public String toString() {
        // Two char literals follow the data. Because the left side is already a String, they are
        // appended as characters, not added as numbers.
        return prefix + data + '\'' + '}';
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            // A one-character literal is XORed with 0x64 (100) before decoding. At position 0 that
            // stacks with key 34, giving a net XOR of 34 ^ 100 = 70.
            chars[0] = (char) (chars[0] ^ 0x64);
        }
        return chars;
    }

    // XORs each character with a key that repeats every five positions
    private static String xorDecode(char[] input) {
        int len = input.length;
        for (int i = 0; len > i; i++) {
            char currentChar = input[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 100;
                    break;
            }
            input[i] = (char) ((int) currentChar ^ key);
        }
        // Interning makes equal decoded results share the pooled instance.
        return new String(input).intern();
    }

    public interface Handler extends Message.HandlerBase {
        void handle(LogMessage message, ManagementConnection connection);
    }

}
