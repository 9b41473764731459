/*
 * Carries an upload quota breach to handlers of this event type: the quota value, a non-null
 * source and the account involved. The account is either supplied or found by posting an
 * AccountRequest for a login through the event context. accept passes the event to this class's
 * Handler. A static initializer builds helpText once at class load by running a string through
 * xorChars and then xorString; getHelp wraps it in a new Resources on each call.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.Request;

public class FileUploadQuotaExceededEvent extends AbstractDomainEvent {

    private final long quota;
    private final String source;
    private final Account account;
    private static final String helpText;

    public static Resources getHelp() {
        return new Resources(helpText);
    }

    /**
     * This is static because the second constructor calls it inside this(...), before the instance
     * exists. It returns null when the request throws RequestException.
     */
    private static Account getAccount(EventContext context, String login) {
        try {
            return context.post(new AccountRequest(login)).getAccount();
        } catch (Request.RequestException re) {
            return null;
        }
    }

    public FileUploadQuotaExceededEvent(EventContext context, long quota, String source, Account account) {
        super(context);
        this.quota = quota;
        Assert.notNull(source);
        this.source = source;
        Assert.notNull(account);
        this.account = account;
    }

    public FileUploadQuotaExceededEvent(EventContext context, long quota, String source, String username) {
        // Resolves the login first, then goes through the Account constructor's checks.
        this(context, quota, source, getAccount(context, username));
    }

    public long getQuota() {
        return quota;
    }

    public String getSource() {
        return source;
    }

    public Account getAccount() {
        return account;
    }

    public String getUsername() {
        // This getter and the next two return an empty string when account is null.
        return account != null ? account.getLogin() : "";
    }

    public String getUsernameEmail() {
        return account != null ? account.getEmailAddress() : "";
    }

    public String getUsernameName() {
        return account != null ? account.getUsername() : "";
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    static {
        helpText = xorString(xorChars(""));
    }

    private static char[] xorChars(String source) {
        char[] chars = source.toCharArray();
        // Only a one-character input changes, by XOR with 0x66; other lengths return unchanged.
        if (chars.length == 1) {
            chars[0] = ((char)(chars[0] ^ 0x66));
            return chars;
        } else {
            return chars;
        }
    }

    // XOR-decodes the characters in place with a five-value rolling key
    private static String xorString(char[] chars) {
        int c = chars.length;
        for (int i = 0; i < c; i++) {
            int key;
            // The key cycles by position, e.g. index 9 gives 9 % 5 = 4 and key 102, and index 10
            // wraps to key 61.
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[i] = ((char)(chars[i] ^ key));
        }
        // intern returns the pooled canonical instance of the result.
        return new String(chars).intern();
    }

    public static interface Handler extends EventHandler {

        public abstract void handle(FileUploadQuotaExceededEvent event);
    }
}
