/*
 * Carries an array of IP access rules across a management connection. accept passes the message
 * and the connection to Handler.handle, which gives an object implementing the nested interface a
 * typed callback. The constructor that takes rules and setRules both reject null, while the
 * no-argument constructor leaves rules null until setRules is called.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

import java.util.Arrays;

public class AccessRulesMessage implements Message<AccessRulesMessage.Handler> {

    /**
     * Text written before the rule list in toString; built once at class load from the literal
     * through decodeChars and decodeString.
     */
    private static final String prefix = decodeString(decodeChars(""));
    private IPAccessRule[] rules;

    public AccessRulesMessage(IPAccessRule[] rules) {
        Assert.notNull(rules);
        this.rules = rules;
    }

    public AccessRulesMessage() {
    }

    public void accept(AccessRulesMessage.Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    /**
     * Returns the stored array itself, so edits made through it are visible in this message.
     */
    public IPAccessRule[] getRules() {
        return rules;
    }

    public void setRules(IPAccessRule[] rules) {
        Assert.notNull(rules);
        this.rules = rules;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(prefix);
        // Arrays.toString prints each rule with its own toString inside brackets, and prints
        // "null" when rules was never set.
        builder.append(Arrays.toString(rules));
        builder.append('}');

        return builder.toString();
    }

    // Single-character strings get an extra XOR before decodeString
    private static char[] decodeChars(String string) {
        char[] data = string.toCharArray();

        // An empty literal skips this step and yields an empty array.
        if (1 == data.length) {
            data[0] ^= 7;
        }

        return data;
    }

    // XORs each character with a five-value rotating key
    private static String decodeString(char data[]) {
        int i = 0;
        // The key slot is chosen by i % 5, so index 6 uses case 1; case 4 and default share one
        // key. Characters are changed in place before the string is interned.
        for (int k = (data).length; k > i; i++) {
            char j;

            switch (i % 5) {
                case 0:
                    j = 15;
                    break;

                case 1:
                    j = 93;
                    break;

                case 2:
                    j = 48;
                    break;

                case 3:
                    j = 22;
                    break;

                case 4:
                    // fall through
                default:
                    j = 7;
                    break;
            }

            data[i] ^= j;
        }

        return (new String(data)).intern();
    }

    /**
     * Implemented by the code that processes these messages; in this class, accept is what calls
     * handle.
     */
    public interface Handler extends Message.HandlerBase {

        void handle(AccessRulesMessage message, ManagementConnection connection);
    }
}
