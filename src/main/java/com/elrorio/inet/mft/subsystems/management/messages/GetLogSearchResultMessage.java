/*
 * Carries a management request that names a domain and a search within it. accept completes a
 * double dispatch by handing the message and its connection to the Handler overload typed for this
 * class. Every path that stores either name passes it to Assert.notNull first. toString uses two
 * labels that toChars and decode build once, when the class initialises.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class GetLogSearchResultMessage implements Message<GetLogSearchResultMessage.Handler> {

    private String domainName;
    private String searchName;

    public GetLogSearchResultMessage(String domainName, String searchName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(searchName);
        this.searchName = searchName;
    }

    /**
     * Leaves both names null until the setters run, so the getters return null and toString prints
     * null in their place.
     */
    public GetLogSearchResultMessage() {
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

    public String getSearchName() {
        return searchName;
    }

    public void setSearchName(String searchName) {
        Assert.notNull(searchName);
        this.searchName = searchName;
    }

    @Override
    public String toString() {
        // The chain starts with a String, so each char literal is appended as text rather than
        // summed as a number; a domain d and a search s give label[0], d', label[1], s'}.
        return label[0] + domainName + '\'' + label[1] + searchName + '\'' + '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(GetLogSearchResultMessage message, ManagementConnection connection);
    }


    private static final String[] label = {decode(toChars("")), decode(toChars(""))};

    // Single-character strings get an extra XOR before decoding.
    private static char[] toChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 0x38;
        }
        return ac;
    }

    // XOR-decodes with a five-value repeating key.
    private static String decode(char ac[]) {
        int j;
        char ac1[];
        int i = (ac1 = ac).length;
        for (j = 0; i > j; ) {
            // Index 7 gives 7 % 5 = 2 and takes the case 2 key; indexes 4 and 9 fall to default.
            switch (j % 5) {
                case 0: // '\0'
                    ac1[j] ^= 0x19;
                    break;

                case 1: // '\001'
                    ac1[j] ^= 0x2e;
                    break;

                case 2: // '\002'
                    ac1[j] ^= 7;
                    break;

                case 3: // '\003'
                    ac1[j] ^= 0x48;
                    break;

                default:
                    ac1[j] ^= 0x38;
                    break;
            }
            j++;
        }
        return (new String(ac1)).intern();
    }
}
