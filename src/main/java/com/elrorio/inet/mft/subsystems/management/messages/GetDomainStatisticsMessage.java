/*
 * Request for one domain's statistics; accept passes it and the connection to the Handler. Both
 * the constructor and setDomainName check the name with Assert.notNull, so only the no-argument
 * constructor leaves it null.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class GetDomainStatisticsMessage implements Message<GetDomainStatisticsMessage.Handler> {

    /**
     * Null until the one-argument constructor or setDomainName sets it.
     */
    private String domainName;

    public GetDomainStatisticsMessage(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public GetDomainStatisticsMessage() {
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
        // Built as label, then domainName, then a single quote and closing brace; an unset
        // domainName appears as "null".
        return label + domainName + '\'' + '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(GetDomainStatisticsMessage message, ManagementConnection connection);
    }

    /**
     * Computed once during static initialization from toXorChars followed by decodeString.
     */
    private static final String label =
            decodeString(toXorChars(""));

    /**
     * Gives the string's chars; a one-char string also has that char XOR-ed with a fixed key.
     */
    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x14;
        }
        return c;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5 and returns the interned String.
     */
    private static String decodeString(char[] c) {
        for(int i=0, l=c.length;i<l;i++) {
            c[i] = (char)(c[i] ^ (int)(i%5 == 0?57:(i%5 == 4?20:(i%5 == 1?126:(i%5 == 3?3:(i%5 == 2?113:i%2))))));
        }
        return new String(c).intern();
    }

}
