/*
 * Asks for a single account, identified by a domain name and an account name, and accept
 * dispatches to GetAccountMessage.Handler.handle with the connection. Both names go through
 * Assert.notNull in the two-argument constructor and in their setters, and after the no-argument
 * constructor each stays null until its setter runs.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class GetAccountMessage implements Message<GetAccountMessage.Handler> {

    private String domainName;
    private String accountName;

    public GetAccountMessage(String domainName, String accountName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        // The domain name is assigned before the account name is checked, so a null accountName
        // fails with domainName already stored.
        Assert.notNull(accountName);
        this.accountName = accountName;
    }

    public GetAccountMessage() {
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

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        Assert.notNull(accountName);
        this.accountName = accountName;
    }

    @Override
    public String toString() {
        // labels[0] introduces the domain name and labels[1] the account name, with each value
        // closed by a quote and the whole by a brace.
        return labels[0] + domainName + '\'' + labels[1] + accountName + '\'' + '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(GetAccountMessage message, ManagementConnection connection);
    }

    /**
     * Both entries come from separate toCharArray calls, so unscramble never mutates an array
     * shared between them.
     */
    private static final String[] labels= {unscramble(toMaskedChars("" + "" + "")), unscramble(toMaskedChars("" + "" + ""))};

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
            scrambled[i] ^=
                    switch (i % 5) {
                        case 0 -> 0x6c;
                        case 1 -> 0x12;
                        case 2 -> 0x05;
                        case 3 -> 0x45;
                        default -> 0x2c;
                    };
        }
        return new String(scrambled).intern();
    }
}
