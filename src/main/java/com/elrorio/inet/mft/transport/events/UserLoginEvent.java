/*
 * Carries the outcome of one login attempt on the transport engine, with the local and remote
 * addresses passed up to AbstractTransportEvent. The factories cover the two outcomes: success
 * takes the login name from the account, and failure keeps the typed name and a message but no
 * account. Handlers receive the event through accept, which hands it to the nested Handler
 * interface. A static initializer fills a table of text pieces once at class load, used by getHelp
 * and toString.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.net.TransportAddress;

/**
 * Indicates a User has attempted to login on the Transport Engine.
 */

public class UserLoginEvent extends AbstractTransportEvent {

    private final String username;
    private final Account account;
    private final boolean success;
    private final String message;
    /**
     * Six text pieces built once in the static block; index 5 names the help resource and indexes
     * 0 to 4 are the labels that toString joins with the field values.
     */
    private static final String[] strings;

    static {
        String[] values = new String[6];
        values[4] = decode(toChars(""));
        values[5] = decode(toChars(""));
        values[0] = decode(toChars(""));
        values[1] = decode(toChars(""));
        values[2] = decode(toChars(""));
        values[3] = decode(toChars(""));
        strings = values;
    }

    public static Resources getHelp() {
        return new Resources(strings[5]);
    }

    /**
     * The username is taken from account.getLogin(), so account must not be null here; the message
     * stays null on success.
     */
    public static UserLoginEvent success(EventContext eventContext, TransportAddress localAddress, TransportAddress remoteAddress, Account account) {
        return new UserLoginEvent(eventContext, localAddress, remoteAddress, account.getLogin(), account, true, null);
    }

    /**
     * No account is kept on failure, so getUsernameEmail and getUsernameName return empty strings
     * for such an event.
     */
    public static UserLoginEvent failure(EventContext eventContext, TransportAddress localAddress, TransportAddress remoteAddress, String username, String message) {
        return new UserLoginEvent(eventContext, localAddress, remoteAddress, username, null, false, message);
    }

    public UserLoginEvent(final EventContext eventContext, final TransportAddress localAddress, final TransportAddress remoteAddress, final String username, final Account account, final boolean success, final String message) {
        super(eventContext, localAddress, remoteAddress);
        this.username = username;
        this.account = account;
        this.success = success;
        this.message = message;
    }

    public String getUsername() {
        return username;
    }

    public String getUsernameEmail() {
        return account != null ? account.getEmailAddress() : "";
    }

    public String getUsernameName() {
        return account != null ? account.getUsername() : "";
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String toString() {
        boolean toggle = transportEventCount != 0;
        // String concatenation renders a null account or message as the text null, so a failed
        // attempt still prints without error.
        String text = strings[3] + username + '\'' + strings[2] + account + strings[4] + success + strings[0] + message + '\'' + strings[1] + super.toString();
        if (toggle) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        return text;
    }

    protected void accept(final EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(UserLoginEvent event);
    }

    /**
     * A one-character input is XORed with 63 here and then again by decode, so such a string is
     * changed twice.
     */
    private static char[] toChars(final String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 63;
        }
        return chars;
    }

    /**
     * Works in place on the given array: each character is XORed with one of five key characters
     * picked by its index mod 5, e.g. index 7 gives 7 % 5 = 2 and key '\t'. The result is
     * interned, so equal strings share one instance.
     */
    private static String decode(final char[] input) {
        int length = input.length;
        char[] chars = input;
        for (int i = 0; length > i; ++i) {
            char c = chars[i];
            char key;
            switch (i % 5) {
                case 0:
                    key = '\\';
                    break;
                case 1:
                    key = '6';
                    break;
                case 2:
                    key = '\t';
                    break;
                case 3:
                    key = 'k';
                    break;
                default:
                    key = '?';
            }
            chars[i] = (char)(c ^ key);
        }
        return (new String(chars)).intern();
    }
}
