/*
 * Deletes accounts of the action's domain that are expired or disabled, depending on two flags,
 * and optionally the accounts they own. execute runs init, processAccounts and setResultMessage in
 * order. init fetches the domain's accounts by firing an AccountsEvent. processAccounts keeps
 * those accepted by AccountFilter and requests each deletion by dispatching a NamedEvent with the
 * account's login. accountCount carries the number of selected accounts from processAccounts to
 * the result message.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.NamedEvent;
import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.ArrayIterator;
import com.elrorio.util.collections.FilterIterator;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;

import java.util.Iterator;

public class DeleteAccountsAction
        extends AbstractAction {

    protected static final String DESCRIPTION =
            decodeString(prepareChars(""));
    /**
     * Three boolean properties for the expired, disabled and owned-account flags, followed by the
     * shared error and logging descriptors.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor
            (decodeString(prepareChars("")), new BooleanField(false),
            false, false)
            , new PropertyDescriptor(decodeString(prepareChars("")),
            new BooleanField(false), false, false),
            new PropertyDescriptor(decodeString(prepareChars("")),
                    new BooleanField(false), false, false),
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR
            , LOG_ACTION_DESCRIPTOR};
    private static final String[] strings =
            new String[]{decodeString(prepareChars("")),
                    decodeString(prepareChars(""))};
    protected boolean deleteExpired;
    protected boolean deleteDisabled;
    protected boolean deleteOwnedAccounts;
    protected Account[] accounts;
    /**
     * Counts only accounts selected by the filter; owned accounts reached through
     * deleteOwnedAccounts are not added.
     */
    protected int accountCount;

    public DeleteAccountsAction() {
        super(strings[1]);
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setDeleteExpired(boolean deleteExpired) {
        this.deleteExpired = deleteExpired;
    }

    public void setDeleteDisabled(boolean deleteDisabled) {
        this.deleteDisabled = deleteDisabled;
    }

    public void setDeleteOwnedAccounts(boolean deleteOwnedAccounts) {
        this.deleteOwnedAccounts = deleteOwnedAccounts;
    }

    @Override
    protected void execute()
            throws Exception {
        init();
        processAccounts();
        setResultMessage();
    }

    protected void init()
            throws Exception {
        accounts = new AccountsEvent(domain).fire().getAccounts();
    }

    protected void processAccounts() {
        int flag = AbstractRemoteAction.fallThroughFlag;
        // Reset on every run, so a repeated execute does not add to an earlier total.
        accountCount = 0;
        // Iterates the collection Algorithms.copyIf builds from accounts with an AccountFilter,
        // which reads this instance's flag fields.
        Iterator it = Algorithms.copyIf(accounts, new AccountFilter()).iterator();
        do {
            if (!it.hasNext()) {
                break;
            }
            Account account = (Account) it.next();
            delete(account);
            accountCount++;
        } while (flag == 0);
    }

    protected void setResultMessage() {
        // strings[0] takes one argument, the number of selected accounts, as an Integer.
        resultMessage = String.format(strings[0], Integer.valueOf(accountCount));
    }

    protected void delete(Account account) {
        // Deletion is requested by dispatching a NamedEvent keyed by the account's login; owned
        // accounts are handled only after it.
        new NamedEvent(domain, account.getLogin()).dispatch();
        if (deleteOwnedAccounts) {
            // Recurses through delete, so with the flag set an owner's owned accounts, and theirs
            // in turn, are dispatched depth first.
            deleteOwnedAccounts(account);
        }
    }

    protected void deleteOwnedAccounts(Account account) {
        int flag = AbstractRemoteAction.fallThroughFlag;
        Iterator children = getChildren(account);
        do {
            if (!children.hasNext()) {
                break;
            }
            Account child = (Account) children.next();
            delete(child);
        } while (flag == 0);
    }

    protected Iterator getChildren(final Account parent) {
        // Fires a fresh AccountsEvent on every call instead of reusing the accounts field, then
        // wraps the array in an iterator that yields only accounts for which parent.isOwnerOf
        // returns true.
        Account[] accounts =
                new AccountsEvent(domain).fire().getAccounts();
        return FilterIterator.adapt(ArrayIterator.iterator(accounts), new UnaryPredicate<Account>() {
            @Override
            public boolean evaluate(Account account) {
                return parent.isOwnerOf(account);
            }
        });
    }

    // Prepares an encoded string constant for decoding.
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xd;
        }
        return chars;
    }

    // Decodes a string constant by XOR with a five-value key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Inner class rather than static, so evaluate can read deleteExpired and deleteDisabled from
     * the enclosing action.
     */
    public class AccountFilter
            extends UnaryPredicate<Account> {

        @Override
        public boolean evaluate(Account account) {
            // && binds tighter than ||, so this reads as (deleteExpired and expired) or
            // (deleteDisabled and not enabled); with only deleteExpired set, an expired enabled
            // account passes and a disabled unexpired one does not, and with both flags false
            // nothing is selected and accountCount stays 0.
            return deleteExpired && account.isExpired() || deleteDisabled && !account.isEnabled();
        }
    }

}
