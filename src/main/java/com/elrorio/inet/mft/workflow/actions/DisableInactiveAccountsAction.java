/*
 * Disables enabled accounts whose last login is older than a configured number of days, as a
 * workflow action. init fetches the accounts by firing an AccountsEvent on the domain and resets
 * the counter. disableInactiveAccounts then walks them, testing each with shouldDisable. Each
 * match is disabled, an AccountEvent is dispatched for it and the count grows. setResultMessage
 * formats that count into the result.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.IntegerField;

import java.util.Date;

public class DisableInactiveAccountsAction
        extends AbstractAction {

    protected static final String DESCRIPTION;
    protected static final PropertyDescriptor[] DESCRIPTORS;
    /**
     * Milliseconds per day (24 × 60 × 60 × 1000); the setter multiplies by the same literal.
     */
    protected static final long TIME_FACTOR = 86400000L;

    static {
        DESCRIPTION = decode(prepareChars(""));

        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decode(prepareChars("")), decode(prepareChars("")), new IntegerField(90, 1, 9999, 1), true, false),
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                LOG_ACTION_DESCRIPTOR
        };
    }

    /**
     * Holds milliseconds, not days, once the setter has run, and stays 0 if it never runs.
     */
    protected long disableAccountsInactiveMoreThan;
    protected Account accounts[];
    protected long disabledAccountCount;
    private static final String[] decodedStrings = new String[]{decode(prepareChars("")), decode(prepareChars(""))};

    public DisableInactiveAccountsAction() {
        super(decodedStrings[0]);
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setDisableAccountsInactiveMoreThan(long days) {
        // Converts days to milliseconds: 90 days becomes 90 × 86,400,000 = 7,776,000,000 ms.
        // Because days is a long, the product is computed in long and does not wrap the way an int
        // would.
        disableAccountsInactiveMoreThan = days *= 86400000L;
    }

    @Override
    protected void execute()
            throws Exception {
        init();
        disableInactiveAccounts();
        setResultMessage();
    }

    private void init()
            throws Exception {
        accounts = new AccountsEvent(domain).fire().getAccounts();
        // The count is reset on each run, so repeated executions don't accumulate earlier counts.
        disabledAccountCount = 0L;
    }

    private void disableInactiveAccounts()
            throws Exception {
        int fallThroughFlag = AbstractRemoteAction.fallThroughFlag;
        Account[] accountArr = accounts;
        int length = accountArr.length;
        int i = 0;
        while (i < length) {
            Account account = accountArr[i];
            if (shouldDisable(account)) {
                disable(account);
                disabledAccountCount++;
            }
            i++;
            if (fallThroughFlag != 0)
                break;
        }
    }

    protected void setResultMessage() {
        resultMessage = String.format(decodedStrings[1], disabledAccountCount);
    }

    protected boolean shouldDisable(Account account) {
        // Accounts that are already disabled are skipped, so they are neither dispatched again nor
        // counted.
        if (!account.isEnabled())
            return false;
        Date lastLoginTime = account.getLastLoginDate();
        // A missing last-login date gives span 0, which never exceeds a non-negative threshold, so
        // accounts with no recorded login stay enabled. Example: with a 90-day threshold and a
        // last login 100 days ago, span is 8,640,000,000 ms, which is greater than 7,776,000,000
        // ms.
        long span = lastLoginTime != null ? System.currentTimeMillis() - lastLoginTime.getTime() : 0L;
        // The comparison is strict, so an account exactly at the threshold is kept.
        return span > disableAccountsInactiveMoreThan;
    }

    protected void disable(Account account)
            throws Exception {
        account.setEnabled(false);
        // Like DisableAccountAction, this dispatches one AccountEvent per account it changes.
        new AccountEvent(domain, account).dispatch();
    }

    // Single-character strings get an extra mask before the key pass
    private static char[] prepareChars(String s) {
        char[] ac = s.toCharArray();
        if (ac.length == 1) {
            ac[0] = (char) (ac[0] ^ 54);
        }
        return ac;
    }

    // XORs every character with a repeating five-character key
    private static String decode(char[] ac) {
        for (int i = 0; i < ac.length; i++)
            ac[i] = (char) (ac[i] ^ "S\nv~6".charAt(i % 5));

        return new String(ac).intern();
    }

}
