/*
 * Carries a single Account across a management connection. accept passes the message and the
 * connection to Handler.handle for typed dispatch. The constructor that takes an account and
 * setAccount both reject null; the no-argument constructor leaves account null until the setter is
 * called.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

public class AccountMessage implements Message<AccountMessage.Handler> {

    /**
     * Label written before the account in toString, derived once at class load from the literal by
     * decodeChars and then decodeString.
     */
    private static final String prefix = decodeString(decodeChars(""));
    private Account account;

    public AccountMessage(Account account) {
        Assert.notNull(account);
        this.account = account;
    }

    public AccountMessage() {
    }

    public void accept(AccountMessage.Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    /**
     * Returns the held Account object itself, not a copy.
     */
    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        Assert.notNull(account);
        this.account = account;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(prefix);
        // StringBuilder.append(Object) uses the account's toString, or writes "null" if no account
        // has been set.
        builder.append(account);
        builder.append('}');

        return builder.toString();
    }

    // Single-character strings get an extra XOR before decodeString
    private static char[] decodeChars(String string) {
        char[] data = string.toCharArray();

        // An empty literal does not match this length check and is returned as an empty array.
        if (1 == data.length) {
            data[0] ^= 106;
        }

        return data;
    }

    // XORs each character with a five-value rotating key
    private static String decodeString(char data[]) {
        int i = 0;
        // The key slot comes from i % 5: index 8 uses case 3, and index 4 uses the shared case
        // 4/default key. The array is changed in place and the result is interned.
        for (int k = (data).length; k > i; i++) {
            char j;

            switch (i % 5) {
                case 0:
                    j = 83;
                    break;

                case 1:
                    j = 106;
                    break;

                case 2:
                    j = 21;
                    break;

                case 3:
                    j = 14;
                    break;

                case 4:
                    // fall through
                default:
                    j = 106;
                    break;
            }

            data[i] ^= j;
        }

        return (new String(data)).intern();
    }

    /**
     * Callback type for whatever consumes account messages; accept calls handle with this message
     * and its connection.
     */
    public interface Handler extends Message.HandlerBase {

        void handle(AccountMessage message, ManagementConnection connection);
    }
}
