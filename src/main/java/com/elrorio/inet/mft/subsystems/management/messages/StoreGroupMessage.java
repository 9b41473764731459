/*
 * Holds a domain name and a Group, and through accept passes itself to a StoreGroupMessage.Handler
 * with the ManagementConnection supplied by the caller. The two-argument constructor and the
 * setters check their values with Assert.notNull, while the no-argument constructor leaves both
 * fields null. toString places the two values between labels that the static helpers compute once
 * at class initialisation.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;

public class StoreGroupMessage implements Message<StoreGroupMessage.Handler> {

    private String domainName;
    private Group group;

    /**
     * Creates a new {@link StoreGroupMessage}.
     *
     * @param domainName domainName
     * @param group      group
     */
    public StoreGroupMessage(String domainName, Group group) {
        // Each value is checked just before it is stored, so the domain name is assigned before
        // the group is checked.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(group);
        this.group = group;
    }

    /**
     * Creates an empty instance whose fields are filled later through the setters.
     */
    public StoreGroupMessage() {
    }

    /**
     * Double dispatch hands the handler this exact message type along with the connection.
     */
    public void accept(StoreGroupMessage.Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        Assert.notNull(group);
        this.group = group;
    }

    @Override
    public String toString() {
        // The output is labels[1], the domain name, a quote, labels[0], the group and a closing
        // brace, so the second label comes first.
        return labels[1] +
                domainName +
                '\'' +
                labels[0] +
                group +
                '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(StoreGroupMessage message, ManagementConnection connection);
    }

    /**
     * Built once when the class loads and shared by every instance.
     */
    private static final String[] labels = {decodeString(toXorChars("")), decodeString(toXorChars(""))};

    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            // Only a one-character source is XORed, using the same value decodeString applies at
            // index 4.
            chars[0] ^= 'v';
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // XORs each character in place with a key chosen by its index modulo 5. For example, index
        // 11 gives 11 % 5 = 1, which selects key 100.
        for (int i = 0, l = chars.length; l > i; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] =  (char) (chars[i] ^ key);
        }
        // Returns the canonical pooled copy from intern.
        return new String(chars).intern();
    }

}
