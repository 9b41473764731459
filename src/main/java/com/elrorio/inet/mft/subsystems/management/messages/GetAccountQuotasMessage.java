/*
 * Requests account quota data for one domain, and accept passes this message and the connection to
 * GetAccountQuotasMessage.Handler.handle. domainName is the only payload: Assert.notNull guards it
 * in the one-argument constructor and in setDomainName, and the no-argument constructor leaves it
 * null.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class GetAccountQuotasMessage implements Message<GetAccountQuotasMessage.Handler> {

    private String domainName;

    public GetAccountQuotasMessage(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public GetAccountQuotasMessage() {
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
        // Appends a quote after the name and a brace to close the text.
        return label + domainName + '\'' + '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(GetAccountQuotasMessage message, ManagementConnection connection);
    }

    private static final String label= unscramble(toMaskedChars("" + "" + ""));

    private static char[] toMaskedChars(String value) {
        char[] chars= value.toCharArray();
        if (chars.length == 1) {
            // A one-character array is XORed with 0x74 here, and unscramble then uses 0x44 for it,
            // because 0x74 is applied there only at index 4 or higher.
            chars[0] ^= 0x74;
        }
        return chars;
    }

    // Decodes the XOR-obfuscated label text.
    private static String unscramble(char[] scrambled) {
        int count = scrambled.length;
        for (int i=0; i < count; i++) {
            // The switch expression yields one of five keys by i % 5, so index 3 and index 8 both
            // use 0x49.
            scrambled[i] ^=
                    switch (i % 5) {
                        case 0 -> 0x44;
                        case 1 -> 0x57;
                        case 2 -> 0x29;
                        case 3 -> 0x49;
                        default -> 0x74;
                    };
        }
        return new String(scrambled).intern();
    }
}
