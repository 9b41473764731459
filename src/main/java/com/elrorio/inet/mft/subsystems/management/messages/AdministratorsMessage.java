/*
 * Carries a set of administrators across a management connection. accept passes the message and
 * the connection to Handler.handle, so a Handler implementation receives it with its exact type.
 * The constructor that takes a set and setAdministrators both reject null, while the no-argument
 * constructor leaves administrators null until the setter is called.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

import java.util.Set;

public class AdministratorsMessage implements Message<AdministratorsMessage.Handler> {

    /**
     * Text written before the set in toString, derived once at class load from the literal through
     * decodeChars and decodeString.
     */
    private static final String prefix = decodeString(decodeChars(""));
    private Set<Administrator> administrators;

    public AdministratorsMessage(Set<Administrator> administrators) {
        Assert.notNull(administrators);
        this.administrators = administrators;
    }

    public AdministratorsMessage() {
    }

    /**
     * Returns the stored Set itself, so additions or removals made by the caller change this
     * message's contents.
     */
    public Set<Administrator> getAdministrators() {
        return administrators;
    }

    public void setAdministrators(Set<Administrator> administrators) {
        Assert.notNull(administrators);
        this.administrators = administrators;
    }

    public void accept(AdministratorsMessage.Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(prefix);
        // The set's own toString lists its elements in its iteration order; an unset field prints
        // "null".
        builder.append(administrators);
        builder.append('}');

        return builder.toString();
    }

    // Single-character strings get an extra XOR before decodeString
    private static char[] decodeChars(String string) {
        char[] data = string.toCharArray();

        // An empty literal fails the length check and comes back as an empty array.
        if (1 == data.length) {
            data[0] ^= 17;
        }

        return data;
    }

    // XORs each character with a five-value rotating key
    private static String decodeString(char data[]) {
        int i = 0;
        // The key slot is i % 5, so index 3 uses case 3 and index 14 uses the shared case
        // 4/default key. Characters are changed in place, then the string is interned.
        for (int k = (data).length; k > i; i++) {
            char j;

            switch (i % 5) {
                case 0:
                    j = 113;
                    break;

                case 1:
                    j = 63;
                    break;

                case 2:
                    j = 114;
                    break;

                case 3:
                    j = 98;
                    break;

                case 4:
                    // fall through
                default:
                    j = 17;
                    break;
            }

            data[i] ^= j;
        }

        return (new String(data)).intern();
    }

    /**
     * Typed callback for consumers of administrator messages; accept calls it with this message
     * and the connection.
     */
    public interface Handler extends Message.HandlerBase {

        void handle(AdministratorsMessage message, ManagementConnection connection);
    }
}
