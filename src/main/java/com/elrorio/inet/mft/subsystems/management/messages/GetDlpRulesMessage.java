/*
 * Request for one domain's DLP rules; accept hands it and the connection to the Handler. The
 * domain name is checked with Assert.notNull both in the constructor and in the setter, so it only
 * stays null after the no-argument constructor.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class GetDlpRulesMessage implements Message<GetDlpRulesMessage.Handler> {

    /**
     * Null until set; the no-argument constructor leaves it unset.
     */
    private String domainName;

    public GetDlpRulesMessage(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public GetDlpRulesMessage() {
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
        // Appends domainName, a single quote and a closing brace to the label; a domainName that
        // was never set prints as "null" through string concatenation.
        return label + domainName + '\'' + '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(GetDlpRulesMessage message, ManagementConnection connection);
    }

    /**
     * Set up once at class load from the output of toXorChars, reworked by decodeString.
     */
    private static final String label =
            decodeString(toXorChars(""));

    /**
     * Returns the string's chars; a one-char string also has that char XOR-ed with a fixed key.
     */
    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x77;
        }
        return c;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5 and returns the interned result.
     */
    private static String decodeString(char[] c) {
        for(int i=0, l=c.length;i<l;i++) {
            c[i] = (char)(c[i] ^ (int)(i%5 == 0?126:(i%5 == 4?119:(i%5 == 1?89:(i%5 == 3?15:(i%5 == 2?109:i%2))))));
        }
        return new String(c).intern();
    }

}
