/*
 * Wraps one ServerManagementServiceConfiguration for transport over a management connection.
 * accept hands it to ManagementServiceConfigurationMessage.Handler. Both the constructor and the
 * setter pass the argument through Assert.notNull. The no-arg constructor leaves the field null
 * until setConfiguration is called. toString joins a prefix, the configuration's own toString and
 * a closing brace. The prefix is decoded once, at class load, by sending a literal through
 * toXorChars and then xorDecode.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.ServerManagementServiceConfiguration;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class ManagementServiceConfigurationMessage implements Message<ManagementServiceConfigurationMessage.Handler> {

    /**
     * The declared type is ServerManagementServiceConfiguration, so the getter and setter expose
     * that type even though the class and handler names leave out "Server".
     */
    private ServerManagementServiceConfiguration configuration;

    private static final String prefix = xorDecode(toXorChars(""));

    public ManagementServiceConfigurationMessage(ServerManagementServiceConfiguration configuration) {
        Assert.notNull(configuration);

        this.configuration = configuration;
    }

    public ManagementServiceConfigurationMessage() {
    }

    @Override
    public void accept(Handler handler, ManagementConnection connection) {
        // Passing this selects the ManagementServiceConfigurationMessage overload of handle, and
        // the connection is forwarded unchanged.
        handler.handle(this, connection);
    }

    public ServerManagementServiceConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(ServerManagementServiceConfiguration configuration) {
        Assert.notNull(configuration);

        this.configuration = configuration;
    }

    @Override
    public String toString() {
        // The configuration's toString decides the middle of the output, and a null field prints
        // as "null".
        return prefix + configuration + '}';
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            // A one-character literal is XORed with 0x36 (54) before decoding. That is the same
            // value as the default key used at positions 4, 9 and so on.
            chars[0] = (char) (chars[0] ^ 0x36);
        }
        return chars;
    }

    // XORs each character with a key that repeats every five positions
    private static String xorDecode(char[] input) {
        int len = input.length;
        for (int i = 0; len > i; i++) {
            char currentChar = input[i];
            int key;
            // Example: position 1 gives 1 % 5 = 1, so key 93. For the character 'A' (65), 65 ^ 93
            // = 28.
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 54;
                    break;
            }
            input[i] = (char) ((int) currentChar ^ key);
        }
        return new String(input).intern();
    }

    public interface Handler extends Message.HandlerBase {
        void handle(ManagementServiceConfigurationMessage message, ManagementConnection connection);
    }

}
