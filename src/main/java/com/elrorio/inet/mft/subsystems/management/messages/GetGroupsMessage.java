/*
 * Request for one domain's groups; accept hands it and the connection to the Handler. The
 * constructor and setDomainName both check the name with Assert.notNull, so only the no-argument
 * constructor leaves it null.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class GetGroupsMessage implements Message<GetGroupsMessage.Handler> {

    /**
     * Null after the no-argument constructor until setDomainName is called.
     */
    private String domainName;

    public GetGroupsMessage(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public GetGroupsMessage() {
    }

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    @Override
    public String toString() {
        // Appends domainName, a single quote and a closing brace to the label; an unset name
        // prints as "null" through string concatenation.
        return label + domainName + '\'' + '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(GetGroupsMessage message, ManagementConnection connection);
    }

    /**
     * Computed once at class load from toXorChars then decodeString.
     */
    private static final String label =
            decodeString(toXorChars(""));

    /**
     * Returns the string's chars; only a one-char string also has that char XOR-ed with a fixed
     * key.
     */
    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x1a;
        }
        return c;
    }

    /**
     * Modifies the array in place, XOR-ing each char with a key chosen by its index modulo 5, and
     * returns the interned String.
     */
    private static String decodeString(char[] c) {
        for(int i=0, l=c.length;i<l;i++) {
            c[i] = (char)(c[i] ^ (int)(i%5 == 0?5:(i%5 == 4?26:(i%5 == 1?95:(i%5 == 3?77:(i%5 == 2?71:i%2))))));
        }
        return new String(c).intern();
    }

}
