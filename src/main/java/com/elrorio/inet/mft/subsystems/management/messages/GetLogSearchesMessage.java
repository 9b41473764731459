/*
 * Carries a management request for the log searches of one domain. accept passes the message and
 * its connection straight to the Handler overload for this type, so a handler gets the concrete
 * class without casting. Both the constructor and the setter check the domain name with
 * Assert.notNull, and only the no-argument constructor leaves it null.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class GetLogSearchesMessage implements Message<GetLogSearchesMessage.Handler> {

    private String domainName;

    public GetLogSearchesMessage(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public GetLogSearchesMessage() {
    }

    @Override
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
        // label is a String, so the quote and brace chars are appended as text; for a domain x the
        // result is label followed by x'}.
        return label + domainName + '\'' + '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(GetLogSearchesMessage message, ManagementConnection connection);
    }


    private static final String label = decode(toChars(""));

    // Single-character strings get an extra XOR before decoding.
    private static char[] toChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 0x5b;
        }
        return ac;
    }

    // XOR-decodes with a five-value repeating key.
    private static String decode(char ac[]) {
        int j;
        char ac1[];
        // ac1 is the same array as ac, so decoding overwrites the array that toChars returned
        // rather than a copy.
        int i = (ac1 = ac).length;
        for (j = 0; i > j; ) {
            switch (j % 5) {
                case 0: // '\0'
                    ac1[j] ^= 0x38;
                    break;

                case 1: // '\001'
                    ac1[j] ^= 0x4e;
                    break;

                case 2: // '\002'
                    ac1[j] ^= 0x55;
                    break;

                case 3: // '\003'
                    ac1[j] ^= 0x3f;
                    break;

                default:
                    ac1[j] ^= 0x5b;
                    break;
            }
            j++;
        }
        // intern hands back the pooled instance of the result.
        return (new String(ac1)).intern();
    }
}
