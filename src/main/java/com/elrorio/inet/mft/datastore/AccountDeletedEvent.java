/*
 * Carries an Account that was removed from the datastore to listeners, using double dispatch: the
 * event framework calls accept, which casts the generic handler to this class's Handler and passes
 * the event along. The account is required and fixed at construction, and the name and login
 * accessors read straight from it. A static help key is built once at class load by a per-position
 * XOR pass, and getHelp wraps it in a new Resources object on each call.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AccountDeletedEvent extends AbstractDomainEvent {

    private final Account account;
    /**
     * Built during static initialisation, so toXorChars and xorDecode run before any instance
     * exists and must stay static.
     */
    private static final String helpKey = xorDecode(toXorChars(""));

    public static Resources getHelp(){
        return new Resources(helpKey);
    }

    public AccountDeletedEvent(EventContext context, Account account) {
        super(context);
        // Rejects a null account here so getName and getLogin can dereference it without checks.
        Assert.notNull(account);
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    public String getName() {
        return account.getUsername();
    }

    public String getLogin() {
        return account.getLogin();
    }

    /**
     * The cast assumes the dispatcher only hands this event to AccountDeletedEvent.Handler
     * implementations; any other handler fails with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }
    /**
     * Only a one-character input is changed here: it is XORed with 54, and then with 7 in
     * xorDecode because it sits at index 0.
     */
    private static char[] toXorChars(String asciiDump) {
        final char[] chars = asciiDump.toCharArray();
        if (chars.length == 1){
            chars[0] ^= 54;
            return chars;
        }
        return chars;
    }
    /**
     * Each character is XORed in place with a key chosen by its index mod 5 (7, 43, 40, 9, 54,
     * repeating), so index 6 uses 43; running the same pass twice restores the input, and intern
     * returns the pooled instance of the result.
     */
    private static String xorDecode(char[] c){
        for (int i = 0, len = c.length; len > i; ++i){
            int m = -1;
            final char xorChar = c[i];
            switch (i % 5 ){
                case 0:
                    m = 7;
                    break;
                case 1:
                    m = 43;
                    break;
                case 2:
                    m = 40;
                    break;
                case 3:
                    m = 9;
                    break;
                default:
                    m = 54;
                    break;
            }
            c[i] = (char)(xorChar ^ m);
        }
        return new String(c).intern();
    }
    /**
     * Implemented by listeners that want account-deletion events; accept is the path that reaches
     * handle.
     */
    public interface Handler extends EventHandler {

        void handle(AccountDeletedEvent event);
    }
}
