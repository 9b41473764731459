/*
 * Records a reply sent on a transport connection, holding the account, the reply text and its
 * parameters on top of the addresses kept by AbstractTransportEvent. The account may be null, and
 * the three username getters fall back to empty strings in that case. toString interleaves labels
 * from helpKeys with the fields and the base class's string. Handlers implementing the nested
 * Handler receive the event through accept.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.net.TransportAddress;

public class ReplySentEvent extends AbstractTransportEvent {
    private final Account account;
    private final String reply;
    private final String parameters;
    /**
     * Five labels decoded at class initialisation; index 4 serves getHelp and indexes 0 to 3 are
     * used by toString, so reordering the array changes both.
     */
    private static final String[] helpKeys = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    public static Resources getHelp() {
        return new Resources(helpKeys[4]);
    }

    public ReplySentEvent(EventContext context, TransportAddress local, TransportAddress remote, Account account, String reply, String parameters) {
        super(context, local, remote);
        this.account = account;
        this.reply = reply;
        this.parameters = parameters;
    }

    public String getUsername() {
        // getUsername maps to the account's login, while getUsernameName maps to the account's
        // getUsername, so the getter names do not line up one-to-one with the Account methods.
        return account != null ? account.getLogin() : "";
    }

    public String getUsernameEmail() {
        // Same null fallback as getUsername: with no account, an empty string is returned instead
        // of throwing.
        return account != null ? account.getEmailAddress() : "";
    }

    public String getUsernameName() {
        return account != null ? account.getUsername() : "";
    }

    public String getReply() {
        // Reply and parameters are stored as passed, with no null check, so either may be null.
        return reply;
    }

    public String getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        int count = AbstractTransportEvent.transportEventCount;
        // Labels are used out of array order, as 3, 2, 0, 1; reply and parameters are each closed
        // by a quote character, and null fields print as null through string concatenation.
        String result = helpKeys[3] + this.account + helpKeys[2] + this.reply + '\'' + helpKeys[0] + this.parameters + '\'' + helpKeys[1] + super.toString();
        if (AbstractEvent.flipped) {
            ++count;
            AbstractTransportEvent.transportEventCount = count;
        }

        return result;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ReplySentEvent event);
    }
    private static char[] toChars(String s) {
        final char[] chars = s.toCharArray();

        if (chars.length == 1) {
            // Only single-character input is pre-XORed here with 112, before decode applies its
            // per-position key.
            chars[0] = (char) (chars[0] ^ 112);
        }

        return chars;
    }

    // XORs each character with a key chosen by its position modulo 5
    private static String decode(char[] data) {
        for (int i = 0, len = data.length; i < len; i++) {
            // Keys by i % 5 are 0→67, 1→69, 2→124, 3→73, 4→112; index 2 uses 124.
            data[i] = (char) (data[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 112 : 73 : 124 : 69 : 67));
        }
        return new String(data).intern();
    }
}
