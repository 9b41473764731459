/*
 * Pairs a domain name with an Account and dispatches itself to a StoreAccountMessage.Handler
 * through accept, passing along the caller's ManagementConnection. Both the two-argument
 * constructor and the setters reject null through Assert.notNull, while the no-argument
 * constructor leaves both fields null until the setters fill them. toString builds its text from
 * two labels that the private static helpers compute once when the class loads.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

public class StoreAccountMessage implements Message<StoreAccountMessage.Handler> {

    private String domainName;
    private Account account;

    /**
     * Creates a new {@link StoreAccountMessage}.
     *
     * @param domainName domainName
     * @param account    account
     */
    public StoreAccountMessage(String domainName, Account account) {
        // Each argument is checked just before it is stored, so the domain name is assigned before
        // the account is checked.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(account);
        this.account = account;
    }

    /**
     * Creates an empty instance; the getters return null until the setters are called.
     */
    public StoreAccountMessage() {
    }

    /**
     * The handler gets the concrete message type together with the connection, which avoids any
     * cast on the handler's side.
     */
    public void accept(StoreAccountMessage.Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        Assert.notNull(account);
        this.account = account;
    }

    @Override
    public String toString() {
        // The output is labels[0], the domain name, a quote, labels[1], the account's own toString
        // and a closing brace.
        return labels[0] +
                domainName +
                '\'' +
                labels[1] +
                account +
                '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(StoreAccountMessage message, ManagementConnection connection);
    }

    /**
     * Static, so both labels are built once and shared by every instance.
     */
    private static final String[] labels = {decodeString(toXorChars("")), decodeString(toXorChars(""))};

    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        // Only a single-character source is XORed with '?', which is the same value decodeString
        // uses as its key at index 4.
        if (chars.length == 1) {
            chars[0] ^= '?';
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // XORs each character with one of five keys chosen by index % 5; for example, index 3
        // takes key 26. Applying the method twice restores the original characters.
        for (int i = 0, l = chars.length; l > i; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] =  (char) (chars[i] ^ key);
        }
        // Returns the interned copy of the resulting characters.
        return new String(chars).intern();
    }

}
