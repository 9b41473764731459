package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class AccountDisabledEvent extends AbstractDomainEvent {

    private final Account account;
    private final static String helpKey = decodeString(toScrambledChars(""));

    public static Resources getHelp() {
        return new Resources(helpKey);
    }
    
    public AccountDisabledEvent(EventContext context, Account account) {
        super(context);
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


    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(AccountDisabledEvent event);
    }

    private static char[] toScrambledChars(String input) {
        char[] result = input.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 's');
        }

        return result;
    }

    private static String decodeString(char[] input) {
        for (int i = 0, length = input.length; i < length; i++) {
            input[i] = (char) (input[i] ^ switch (i % 5) {
                case 0 -> '.';
                case 1 -> 'J';
                case 2 -> '\u001b';
                case 3 -> 'T';
                case 4 -> 's';
                default -> '\u0000';
            });
        }

        return new String(input).intern();
    }
}
