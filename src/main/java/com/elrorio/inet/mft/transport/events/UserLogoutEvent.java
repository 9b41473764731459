package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.net.TransportAddress;

/**
 * Indicates a User has logged out on the Transport Engine.
 */

public class UserLogoutEvent extends AbstractTransportEvent {

    private final Account account;
    private static final String[] strings;

    static {
        String[] values = new String[3];
        values[0] = decode(toChars(""));
        values[1] = decode(toChars(""));
        values[2] = decode(toChars(""));
        strings = values;
    }

    public static Resources getHelp() {
        return new Resources(strings[2]);
    }

    public UserLogoutEvent(final EventContext eventContext, final TransportAddress localAddress, final TransportAddress remoteAddress, final Account account) {
        super(eventContext, localAddress, remoteAddress);
        this.account = account;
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

    public String toString() {
        return strings[1] + account + strings[0] + super.toString();
    }

    protected void accept(final EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(UserLogoutEvent event);
    }

    private static char[] toChars(final String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 111;
        }
        return chars;
    }

    private static String decode(final char[] input) {
        int length = input.length;
        char[] chars = input;
        for (int i = 0; length > i; ++i) {
            char c = chars[i];
            char key;
            switch (i % 5) {
                case 0:
                    key = '/';
                    break;
                case 1:
                    key = 'X';
                    break;
                case 2:
                    key = '\u0006';
                    break;
                case 3:
                    key = '[';
                    break;
                default:
                    key = 'o';
            }
            chars[i] = (char)(c ^ key);
        }
        return (new String(chars)).intern();
    }
}
