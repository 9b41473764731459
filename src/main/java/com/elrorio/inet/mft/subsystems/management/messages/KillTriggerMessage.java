/*
 * Names a domain and a numeric id and routes them to KillTriggerMessage.Handler through accept.
 * The domain name is guarded by Assert.notNull in the constructor and in its setter. The long id
 * is unchecked, so any value, including 0 and negatives, is accepted. toString places two labels
 * around the values. The labels are decoded once, at class load, from literals passed through
 * toXorChars and then xorDecode.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class KillTriggerMessage implements Message<KillTriggerMessage.Handler> {

    private String domainName;
    /**
     * Stays 0 when the object is built with the no-arg constructor and setId is never called.
     */
    private long id;

    /**
     * toString reads index 0 before the domain name and index 1 before the id.
     */
    private static final String[] labels = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public KillTriggerMessage(String domainName, long id) {
        Assert.notNull(domainName);

        this.domainName = domainName;
        this.id = id;
    }

    public KillTriggerMessage() {
    }

    @Override
    public void accept(Handler handler, ManagementConnection connection) {
        // Double dispatch: the KillTriggerMessage overload of handle receives this message and the
        // same connection.
        handler.handle(this, connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);

        this.domainName = domainName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // The domain name is followed by a single quote, while the id is appended as a plain
        // decimal number before the closing brace.
        return labels[0] + domainName + '\'' + labels[1] + id + '}';
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            // Only one-character inputs get this extra XOR with 0x1f (31), which equals the key
            // used at positions 4, 9, 14 and so on.
            chars[0] = (char) (chars[0] ^ 0x1f);
        }
        return chars;
    }

    // XORs each character with a key that repeats every five positions
    private static String xorDecode(char[] input) {
        int len = input.length;
        for (int i = 0; len > i; i++) {
            char currentChar = input[i];
            int key;
            // Example: position 10 gives 10 % 5 = 0, so key 125. The key sequence restarts every
            // five characters.
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 31;
                    break;
            }
            input[i] = (char) ((int) currentChar ^ key);
        }
        return new String(input).intern();
    }

    public interface Handler extends Message.HandlerBase {
        void handle(KillTriggerMessage message, ManagementConnection connection);
    }

}
