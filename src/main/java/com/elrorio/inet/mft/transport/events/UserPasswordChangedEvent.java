/*
 * Domain event raised when an account's password is changed, carrying the account and the new
 * password given to the constructor. Unlike the transport events it has no addresses and takes
 * only an event context. Handlers get it through accept, which casts the handler to the nested
 * Handler interface, so a handler of another type fails with a ClassCastException.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Indicates that a User password has been changed.
 */

public class UserPasswordChangedEvent extends AbstractDomainEvent {

    private final Account account;
    private final String password;
    /**
     * Name passed to Resources by getHelp; built once at class load.
     */
    private static final String helpResource;

    static {
        helpResource = decodeString(toScrambledChars(""));
    }

    public static Resources getHelp() {
        return new Resources(helpResource);
    }

    /**
     * Both arguments go through Assert.notNull before being stored; the getters below still check
     * account for null.
     */
    public UserPasswordChangedEvent(final EventContext eventContext, final Account account, final String password) {
        super(eventContext);
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(password);
        this.password = password;
    }

    public String getUsername() {
        return account != null ? account.getLogin() : "";
    }

    public String getUsernameEmail() {
        return account != null ? account.getEmailAddress() : "";
    }

    public String getUsernameName() {
        return account != null ? account.getUsername() : "";
    }

    /**
     * Returns the password exactly as it was passed to the constructor, as a String.
     */
    public String getPassword() {
        return password;
    }

    protected void accept(final EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(UserPasswordChangedEvent event);
    }

    private static char[] toScrambledChars(final String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 102;
        }
        return chars;
    }

    /**
     * Each character is XORed in place by the key for its index mod 5, with keys of its own, and
     * the result is interned; a one-character input was already XORed with 102 by
     * toScrambledChars.
     */
    private static String decodeString(final char[] input) {
        int length = input.length;
        char[] chars = input;
        for (int i = 0; length > i; ++i) {
            char c = chars[i];
            char key;
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 'Y';
                    break;
                case 2:
                    key = '9';
                    break;
                case 3:
                    key = '9';
                    break;
                default:
                    key = 'f';
            }
            chars[i] = (char)(c ^ key);
        }
        return (new String(chars)).intern();
    }
}
