/*
 * Requests the access rules of one domain, named by a string, from the management side, and accept
 * hands this message and the connection to GetAccessRulesMessage.Handler.handle. The one-argument
 * constructor and setDomainName require a non-null domain name, but the no-argument constructor
 * leaves it null.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class GetAccessRulesMessage implements Message<GetAccessRulesMessage.Handler> {

    private String domainName;

    public GetAccessRulesMessage(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public GetAccessRulesMessage() {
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
        // The label is followed by the name, a closing quote and a closing brace.
        return label + domainName + '\'' + '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(GetAccessRulesMessage message, ManagementConnection connection);
    }

    private static final String label= unscramble(toMaskedChars("" + "" + ""));

    private static char[] toMaskedChars(String value) {
        char[] chars= value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2c;
        }
        return chars;
    }

    // Decodes the XOR-obfuscated label text.
    private static String unscramble(char[] scrambled) {
        int count = scrambled.length;
        for (int i=0; i < count; i++) {
            // XOR is its own inverse, so applying the same key sequence twice restores the input
            // array.
            scrambled[i] ^=
                    switch (i % 5) {
                        case 0 -> 0x3c;
                        case 1 -> 0x33;
                        case 2 -> 0x42;
                        case 3 -> 0x70;
                        default -> 0x2c;
                    };
        }
        return new String(scrambled).intern();
    }
}
