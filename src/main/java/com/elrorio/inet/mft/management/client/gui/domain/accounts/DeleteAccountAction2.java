package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.SortableTableModel;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteAccountAction2 extends ContextAction {
    private static final String confirmMessage;
    private static final String actionName;
    private static final String confirmTitle;
    private static final String actionDescription;

    private final JTable table;
    private final AccountTableModel accountStore;
    private final String domainName;

    static {
        actionDescription = decryptString(toXorChars(""));
        actionName = decryptString(toXorChars(""));
        confirmMessage = decryptString(toXorChars(""));
        confirmTitle = decryptString(toXorChars(""));
    }

    public DeleteAccountAction2(EventContext context, String domainName, JTable table, AccountTableModel accountStore) {
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(accountStore);
        this.accountStore = accountStore;
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public void actionPerformed(ActionEvent e) {
        int selectedIndex = table.getSelectedRow();
        if (selectedIndex == -1) {
            return;
        }
        SortableTableModel sortable = (SortableTableModel)table.getModel();
        selectedIndex = sortable.getBaseIndex(selectedIndex);
        Account account = accountStore.getAccount(selectedIndex);
        boolean confirmed = confirmDelete(account.getLogin());
        try {
            new AccountCreateTask(context, domainName, account.getLogin(), confirmed).execute();
            new AccountDetailsAction(context, domainName, accountStore).actionPerformed(null);
        }
        catch (Throwable x) {
            new ErrorEvent(context, x, true).fire();
        }
    }

    private boolean confirmDelete(String account) {
        return new Confirmation(context, confirmTitle, confirmMessage).show(account);
    }

    // Decodes the obfuscated string constants.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x46;
        }
        return chars;
    }

    private static String decryptString(char[] masked) {
        for (int c = 0, sz = masked.length; c < sz; ++c) {
            masked[c] ^= new char[]{'\u0013', '@', '\u0005', 'r', 'F'}[c % 5];
        }
        return new String(masked).intern();
    }
}
