/*
 * Names a domain and an account, plus a flag saying whether the account should also be disabled,
 * and routes them to KickUserMessage.Handler through accept. Both name strings go through
 * Assert.notNull in the constructor and in their setters. The boolean has no check and defaults to
 * false. toString interleaves three labels with the field values. The labels are decoded once, at
 * class load, by running literals through toXorChars and xorDecode.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class KickUserMessage implements Message<KickUserMessage.Handler> {

    private String domainName;
    private String accountName;
    /**
     * Defaults to false when the no-arg constructor is used and the setter is not called.
     */
    private boolean disableAccount;

    /**
     * Array order is not output order: toString reads index 1, then 2, then 0.
     */
    private static final String[] labels = {xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),};

    public KickUserMessage(String domainName, String accountName, boolean disableAccount) {
        // Each name is checked immediately before it is assigned. If accountName fails its check,
        // domainName has already been set on this object.
        Assert.notNull(domainName);

        this.domainName = domainName;

        Assert.notNull(accountName);

        this.accountName = accountName;
        this.disableAccount = disableAccount;
    }

    public KickUserMessage() {
    }

    @Override
    public void accept(Handler handler, ManagementConnection connection) {
        // The static type of this picks the KickUserMessage overload of handle, and the connection
        // is forwarded unchanged.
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

    public boolean isDisableAccount() {
        return disableAccount;
    }

    public void setDisableAccount(boolean disableAccount) {
        this.disableAccount = disableAccount;
    }

    @Override
    public String toString() {
        // Each name is followed by a single quote, and the boolean is printed as true or false
        // before the closing brace.
        return labels[1] + domainName + '\'' + labels[2] + accountName + '\'' + labels[0] + disableAccount + '}';
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            // A one-character literal is XORed with 0x6f (111) first. Since the default key is
            // also 111, a character at position 4 would get the same XOR once more.
            chars[0] = (char) (chars[0] ^ 0x6f);
        }
        return chars;
    }

    // XORs each character with a key that repeats every five positions
    private static String xorDecode(char[] input) {
        int len = input.length;
        for (int i = 0; len > i; i++) {
            char currentChar = input[i];
            int key;
            // Example: position 6 gives 6 % 5 = 1, so key 103. Applying the same key twice
            // restores the character, because XOR is its own inverse.
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 111;
                    break;
            }
            input[i] = (char) ((int) currentChar ^ key);
        }
        return new String(input).intern();
    }

    public interface Handler extends Message.HandlerBase {
        void handle(KickUserMessage message, ManagementConnection connection);
    }

}
