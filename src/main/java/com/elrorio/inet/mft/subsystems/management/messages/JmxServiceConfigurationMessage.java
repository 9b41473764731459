/*
 * Wraps one JmxServiceConfiguration so it can travel over a management connection and reach the
 * JmxServiceConfigurationMessage.Handler through accept. Both the constructor and the setter pass
 * the value through Assert.notNull. The no-arg constructor leaves the field null until
 * setConfiguration is called. toString joins a prefix, the configuration's own toString and a
 * closing brace. The prefix is computed once, at class load, from a literal run through toXorChars
 * and xorDecode.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.JmxServiceConfiguration;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class JmxServiceConfigurationMessage implements Message<JmxServiceConfigurationMessage.Handler> {

    private JmxServiceConfiguration configuration;

    private static final String prefix = xorDecode(toXorChars(""));

    public JmxServiceConfigurationMessage(JmxServiceConfiguration configuration) {
        // The check runs before the assignment, so the field is only set once the argument has
        // been through Assert.notNull.
        Assert.notNull(configuration);

        this.configuration = configuration;
    }

    public JmxServiceConfigurationMessage() {
    }

    @Override
    public void accept(Handler handler, ManagementConnection connection) {
        // Passing this, statically typed as JmxServiceConfigurationMessage, selects the matching
        // handle overload, and the connection is forwarded as given.
        handler.handle(this, connection);
    }

    public JmxServiceConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(JmxServiceConfiguration configuration) {
        Assert.notNull(configuration);

        this.configuration = configuration;
    }

    @Override
    public String toString() {
        // If the no-arg constructor was used and no setter followed, string concatenation renders
        // the null field as "null".
        return prefix + configuration + '}';
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        // Only a single-character literal is pre-XORed, with 0xf (15). For position 0 that stacks
        // with key 123, giving a net XOR of 123 ^ 15 = 116.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0xf);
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
                    key = 123;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 15;
                    break;
            }
            input[i] = (char) ((int) currentChar ^ key);
        }
        // Interning returns the pooled instance, so equal decoded strings share one object.
        return new String(input).intern();
    }

    public interface Handler extends Message.HandlerBase {
        void handle(JmxServiceConfigurationMessage message, ManagementConnection connection);
    }

}
