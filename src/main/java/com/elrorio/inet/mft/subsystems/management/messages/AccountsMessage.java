/*
 * Carries an array of accounts across a management connection. accept passes the message and the
 * connection to Handler.handle for typed dispatch. The varargs constructor and setAccounts both
 * reject a null array; the no-argument constructor leaves accounts null until the setter runs.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

import java.util.Arrays;

public class AccountsMessage implements Message<AccountsMessage.Handler> {

    /**
     * Label placed before the account list in toString, computed once at class load by decodeChars
     * and decodeString.
     */
    private static final String prefix = decodeString(decodeChars(""));
    private Account[] accounts;

    /**
     * Calling it with no arguments gives a zero-length array, which passes the null check; passing
     * null explicitly as the array fails the check.
     */
    public AccountsMessage(Account... accounts) {
        Assert.notNull(accounts);
        this.accounts = accounts;
    }

    public AccountsMessage() {
    }

    public void accept(AccountsMessage.Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public Account[] getAccounts() {
        return accounts;
    }

    public void setAccounts(Account[] accounts) {
        Assert.notNull(accounts);
        this.accounts = accounts;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(prefix);
        // Arrays.toString lists each account in brackets, gives "[]" for an empty array, and gives
        // "null" if accounts was never set.
        builder.append(Arrays.toString(accounts));
        builder.append('}');

        return builder.toString();
    }

    // Single-character strings get an extra XOR before decodeString
    private static char[] decodeChars(String string) {
        char[] data = string.toCharArray();

        // An empty literal skips this step and comes back as an empty array.
        if (1 == data.length) {
            data[0] ^= 3;
        }

        return data;
    }

    // XORs each character with a five-value rotating key
    private static String decodeString(char data[]) {
        int i = 0;
        // The slot is i % 5, so index 11 uses case 1; case 4 falls through to default and shares
        // its key. Characters are changed in place before interning.
        for (int k = (data).length; k > i; i++) {
            char j;

            switch (i % 5) {
                case 0:
                    j = 70;
                    break;

                case 1:
                    j = 120;
                    break;

                case 2:
                    j = 27;
                    break;

                case 3:
                    j = 105;
                    break;

                case 4:
                    // fall through
                default:
                    j = 3;
                    break;
            }

            data[i] ^= j;
        }

        return (new String(data)).intern();
    }

    /**
     * Typed callback for consumers of account-list messages; accept invokes it.
     */
    public interface Handler extends Message.HandlerBase {

        void handle(AccountsMessage message, ManagementConnection connection);
    }
}
