/*
 * Wraps one ManagementAccessServiceConfiguration so it can travel over a management connection to
 * ManagementAccessServiceConfigurationMessage.Handler through accept. Both the constructor and the
 * setter pass the value through Assert.notNull before storing it. The no-arg constructor leaves
 * the field null until the setter runs. toString combines a prefix, the configuration's own
 * toString and a closing brace. The prefix is computed once, at class load, by running a literal
 * through toXorChars and then xorDecode.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.ManagementAccessServiceConfiguration;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class ManagementAccessServiceConfigurationMessage implements Message<ManagementAccessServiceConfigurationMessage.Handler> {

    private ManagementAccessServiceConfiguration configuration;

    private static final String prefix = xorDecode(toXorChars(""));

    public ManagementAccessServiceConfigurationMessage(ManagementAccessServiceConfiguration configuration) {
        Assert.notNull(configuration);

        // The reference is stored directly, so the message shares the configuration object with
        // the caller.
        this.configuration = configuration;
    }

    public ManagementAccessServiceConfigurationMessage() {
    }

    @Override
    public void accept(Handler handler, ManagementConnection connection) {
        // Double dispatch: this is typed as ManagementAccessServiceConfigurationMessage, which
        // selects the matching handle overload, and the connection is passed on unchanged.
        handler.handle(this, connection);
    }

    public ManagementAccessServiceConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(ManagementAccessServiceConfiguration configuration) {
        Assert.notNull(configuration);

        this.configuration = configuration;
    }

    @Override
    public String toString() {
        // A null configuration, possible after the no-arg constructor, is rendered as "null" by
        // string concatenation.
        return prefix + configuration + '}';
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            // Only a one-character literal is pre-XORed, with 0x6d (109). That equals the key used
            // at every fifth position starting from 4.
            chars[0] = (char) (chars[0] ^ 0x6d);
        }
        return chars;
    }

    // XORs each character with a key that repeats every five positions
    private static String xorDecode(char[] input) {
        int len = input.length;
        for (int i = 0; len > i; i++) {
            char currentChar = input[i];
            int key;
            // Example: position 5 gives 5 % 5 = 0, so key 117. Position 6 then uses 17, and the
            // cycle continues.
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 109;
                    break;
            }
            input[i] = (char) ((int) currentChar ^ key);
        }
        return new String(input).intern();
    }

    public interface Handler extends Message.HandlerBase {
        void handle(ManagementAccessServiceConfigurationMessage message, ManagementConnection connection);
    }

}
