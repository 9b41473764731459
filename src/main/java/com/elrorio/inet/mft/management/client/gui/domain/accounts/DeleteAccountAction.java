/*
 * Deletes the account selected in a sortable table, and optionally every account it owns.
 * actionPerformed maps the view row to the model row and asks for confirmation, with a checkbox
 * added to the dialog. It then runs removeAccountTree, which executes one delete task per login
 * and drops the account from the table model. When the box is ticked, the recursion visits
 * accounts whose owner equals the deleted login, depth first. Any failure is fired as an
 * ErrorEvent and stops further deletions.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.SortableTableModel;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;

final class DeleteAccountAction extends ContextAction {

    private static final String name;
    private static final String description;
    private static final String confirmTitle;
    private static final String confirmMessage = xorToString(toMaskedChars(""));
    private static final String checkboxLabel = xorToString(toMaskedChars(""));

    private final JTable table;
    private final AccountTableModel accounts;
    private final String accountsId;

    static {
        name = xorToString(toMaskedChars(""));
        confirmTitle = xorToString(toMaskedChars(""));
        description = xorToString(toMaskedChars(""));
    }

    public DeleteAccountAction(EventContext context, String accountsId, JTable table, AccountTableModel accounts) {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(accounts);
        this.accounts = accounts;
        Assert.notNull(accountsId);
        this.accountsId = accountsId;
    }

    public void actionPerformed(ActionEvent event) {
        int row = table.getSelectedRow();
        // JTable reports -1 when no row is selected, so there is nothing to delete.
        if (row == -1) return;
        // The table may be sorted, so the view row is translated to the model index before the
        // account is read; for example, view row 0 could be model row 5.
        row = ((SortableTableModel) table.getModel()).getBaseIndex(row);
        Account account = accounts.getAccount(row);
        // A new checkbox is made for each invocation and is read after the confirmation dialog
        // closes, so its state is the user's choice for this deletion.
        JCheckBox recursiveBox = new JCheckBox(new StringResource(context, checkboxLabel).toString());
        if (!confirmDelete(account, recursiveBox)) return;
        try {
            removeAccountTree(account, recursiveBox.isSelected());
        } catch (Throwable ignore) {
            new ErrorEvent(context, ignore, true).fire();
        }
    }

    private void removeAccountTree(Account account, boolean recursive) throws Throwable {
        // The flag is read once on entry; a nonzero value ends the child loop after the first
        // child subtree.
        int flag = AccountDetailsDialog.breakFlag;
        // The delete task runs before the table row is removed, so a task that throws leaves the
        // row in the model and aborts the rest of the tree.
        new AccountDeleteTask(context, accountsId, account.getLogin()).execute();
        removeFromTable(account);
        if (recursive) {
            for (Iterator it = findChildAccounts(account); it.hasNext(); ) {
                removeAccountTree((Account) it.next(), recursive);
                if (flag != 0) break;
            }
        }
    }

    private void removeFromTable(Account account) {
        // Locking the model keeps the index lookup and the removal together; an account no longer
        // present (index -1) is skipped.
        synchronized (accounts) {
            int index = accounts.indexOfAccount(account);
            if (index != -1) accounts.removeAccount(index);
        }
    }

    private Iterator findChildAccounts(Account account) {
        int flag = AccountDetailsDialog.breakFlag;
        // Works on a copy of the model's array, so removing entries from this list leaves the
        // model untouched.
        List children = new ArrayList(Arrays.asList(accounts.getAccounts()));
        for (Iterator it = children.iterator(); it.hasNext(); ) {
            Account child = (Account) it.next();
            // Keeps only direct children. For example, deleting login A keeps B, whose owner is A,
            // and drops C, whose owner is B; C is reached later through B's own recursive call.
            if (!account.getLogin().equals(child.getOwner())) it.remove();
            if (flag != 0) break;
        }
        return children.iterator();
    }

    private boolean confirmDelete(Account account, JComponent input) {
        Confirmation confirmation = new Confirmation(context, confirmTitle, confirmMessage);
        confirmation.addInput(input);
        // Returns true only when the user confirms; the login is handed to show for use in the
        // dialog.
        return confirmation.show(account.getLogin());
    }

    // First step of decoding an obfuscated string literal.
    private static char[] toMaskedChars(String input) {
        char[] raw = input.toCharArray();
        if (raw.length == 1) raw[0] ^= 0x63;
        return raw;
    }

    // Second step of decoding: XOR with a repeating five-value key.
    private static String xorToString(final char[] full) {
        final int length = full.length;
        char[] part = full;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 99;
                    break;
            }
            part[i] = (char) (part[i] ^ key);
        }
        return new String(part).intern();
    }
}
