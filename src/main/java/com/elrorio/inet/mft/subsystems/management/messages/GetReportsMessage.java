/*
 * Carries a request that names one domain, and accept hands it with the connection to the Handler
 * overload for this type. The constructor and the setter both pass the name to Assert.notNull
 * before storing it. toString joins a label decoded once at class load with the name, a quote and
 * a brace.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class GetReportsMessage implements Message<GetReportsMessage.Handler> {

    private String domainName;

    public GetReportsMessage(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    /**
     * This is the only path that leaves domainName unset, so getDomainName returns null until the
     * setter runs.
     */
    public GetReportsMessage() {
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
        return label + domainName + '\'' + '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(GetReportsMessage message, ManagementConnection connection);
    }


    /**
     * Evaluated once at class initialisation, so every toString call reuses the same interned
     * label.
     */
    private static final String label = decode(toChars(""));

    // Single-character strings get an extra XOR before decoding.
    private static char[] toChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 0x5a;
        }
        return ac;
    }

    // XOR-decodes with a five-value repeating key.
    private static String decode(char ac[]) {
        int j;
        char ac1[];
        // j advances at the bottom of the loop, so each index is XORed exactly once before the
        // String is built.
        int i = (ac1 = ac).length;
        for (j = 0; i > j; ) {
            switch (j % 5) {
                case 0: // '\0'
                    ac1[j] ^= 0x7e;
                    break;

                case 1: // '\001'
                    ac1[j] ^= 0x3f;
                    break;

                case 2: // '\002'
                    ac1[j] ^= 0x7c;
                    break;

                case 3: // '\003'
                    ac1[j] ^= 0x32;
                    break;

                default:
                    ac1[j] ^= 0x5a;
                    break;
            }
            j++;
        }
        return (new String(ac1)).intern();
    }
}
