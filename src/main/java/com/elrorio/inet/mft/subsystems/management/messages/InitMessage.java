/*
 * Carries one integer, the supported version, over a management connection and routes itself to
 * its own Handler. A sender builds it with the version, or with the no-arg constructor and then
 * the setter. A dispatcher calls accept, which hands the message and connection to Handler.handle.
 * The prefix used by toString is computed once, at class load, by passing a literal through
 * toXorChars and then xorDecode.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;

public class InitMessage implements Message<InitMessage.Handler> {

    /**
     * Stays 0 when the no-arg constructor is used and setSupportedVersion is never called.
     */
    private int supportedVersion;

    private static final String prefix = xorDecode(toXorChars(""));

    public InitMessage(int supportedVersion) {
        this.supportedVersion = supportedVersion;
    }

    public InitMessage() {
    }

    @Override
    public void accept(Handler handler, ManagementConnection connection) {
        // Double dispatch: because this is typed as InitMessage here, the handle overload for this
        // message type is chosen at compile time, and the connection is passed through unchanged.
        handler.handle(this, connection);
    }

    public int getSupportedVersion() {
        return supportedVersion;
    }

    public void setSupportedVersion(int supportedVersion) {
        this.supportedVersion = supportedVersion;
    }

    @Override
    public String toString() {
        return prefix + supportedVersion + '}';
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        // Only a one-character input is flipped here, with 0x43 (67). Empty and longer inputs
        // reach xorDecode untouched.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x43);
        }
        return chars;
    }

    // XORs each character with a key that repeats every five positions
    private static String xorDecode(char[] input) {
        int len = input.length;
        for (int i = 0; len > i; i++) {
            char currentChar = input[i];
            int key;
            // Example: position 7 gives 7 % 5 = 2, so key 89. Any position from 4 upward in steps
            // of five falls to the default key 67.
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 67;
                    break;
            }
            input[i] = (char) ((int) currentChar ^ key);
        }
        return new String(input).intern();
    }

    public interface Handler extends Message.HandlerBase {
        void handle(InitMessage message, ManagementConnection connection);
    }

}
