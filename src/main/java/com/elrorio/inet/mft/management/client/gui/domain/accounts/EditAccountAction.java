/*
 * Opens an edit form for the account selected in a sortable table and saves the changes.
 * actionPerformed gathers the account, its transfer quota, all account logins, group names,
 * resource names, and certificate and public key aliases. It builds an AccountFormPanel inside a
 * fixed-size StandardDialog and then loops. Each time the dialog closes without a cancel, the
 * edited account is sent through an AccountTask and, on success, replaces the row in the model. A
 * failed save fires an ErrorEvent and reopens the same dialog, so the user's edits are kept for
 * another try.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.Keys;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.AccountTask;
import com.elrorio.inet.mft.management.client.gui.requests.ResourcesEvent;
import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.GroupNameFunction;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.SortableTableModel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JTable;

final class EditAccountAction extends ContextAction {

    private static final String name = xorToString(toMaskedChars(""));
    private static final String description = xorToString(toMaskedChars(""));
    private static final String dialogTitle = xorToString(toMaskedChars(""));

    private final JTable table;
    private final AccountTableModel accounts;
    private final String accountsId;

    public EditAccountAction(EventContext context, String accountsId, JTable table, AccountTableModel accounts) {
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
        if (row == -1) return;
        // The view row is mapped to the model index, so the account and the quota come from the
        // same model row even when the table is sorted.
        row = ((SortableTableModel) table.getModel()).getBaseIndex(row);
        try {
            Account account = accounts.getAccount(row);
            AccountTransferQuota quota = accounts.getQuota(row);
            String[] accountNames = AccountUtils.getAccountLogins(accountsId, context);
            Group[] groups = AccountUtils.getGroups(accountsId, context);
            String[] resourceNames = new ResourcesEvent(context, accountsId).dispatch().getResourceNames();

            // Group objects are mapped to their names through GroupNameFunction and copied into a
            // String array for the form.
            AccountFormPanel editPanel =
                    new AccountFormPanel(context, accountsId, account, accountNames,
                            Algorithms.toArray(Algorithms.copy(TransformIterator.iterator(groups,
                                    new GroupNameFunction())),
                                    String.class), getCertificateAliases(), resourceNames, quota);
            StandardDialog dialog = new StandardDialog(Registry.getFrame(), new StringResource(context,
                    dialogTitle).toString(account.getLogin()), editPanel, context);
            // Packing is turned off so the explicit 700 by 600 size is kept.
            dialog.setPacked(false);
            dialog.setSize(new Dimension(700, 600));
            // showDialog returns true on cancel, so the body runs only after the user confirms.
            // The panel is reused on each pass, so it still holds the previous input when the
            // dialog reopens.
            while (!showDialog(dialog)) {
                Account updatedAccount = editPanel.toAccount();
                try {
                    new AccountTask(context, accountsId, updatedAccount).perform();
                    // The model row is replaced only after the server task succeeds; on failure
                    // the table keeps the old account.
                    accounts.replaceAccount(row, updatedAccount);
                    break;
                } catch (Throwable ignore) {
                    new ErrorEvent(context, ignore, true).fire();
                    // A nonzero break flag ends the retry loop after the error is reported,
                    // instead of reopening the dialog.
                    if (AccountDetailsDialog.breakFlag != 0) break;
                }
            }
        } catch (Throwable ignore) {
            // Failures while loading the form data end the action after reporting; no dialog is
            // shown in that case.
            new ErrorEvent(context, ignore, true).fire();
        }
    }

    /**
     * Shows and then disposes the dialog, and returns whether it was cancelled; isCanceled is read
     * after dispose.
     */
    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Merges certificate aliases and public key aliases into one array, certificates first. Any
     * exception while reading the key stores yields an empty array, so the form still opens.
     */
    private String[] getCertificateAliases() {
        try {
            Keys keys = Registry.getKeys();
            List aliases = CollectionTools.list(keys.getCertificates().getAliases());
            aliases.addAll(CollectionTools.list(keys.getPublicKeys().getAliases()));
            return (String[]) aliases.toArray(new String[aliases.size()]);
        } catch (Exception ignore) {
            return new String[0];
        }
    }

    // First step of decoding an obfuscated string literal.
    private static char[] toMaskedChars(String input) {
        char[] raw = input.toCharArray();
        if (raw.length == 1) raw[0] = (char) (raw[0] ^ 0x50);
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
                    key = 12;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 80;
                    break;
            }
            part[i] = (char) (part[i] ^ key);
        }
        return new String(part).intern();
    }
}
