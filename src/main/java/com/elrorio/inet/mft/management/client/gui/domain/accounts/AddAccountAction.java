/*
 * Context action that creates a new account on a server through a form dialog. It gathers existing
 * logins, group names, server resource names, key aliases and the model's account templates, and
 * builds an AccountPanel inside a fixed-size StandardDialog. The dialog is reopened until the user
 * cancels or an account is stored. Storing runs in a fixed order: a password request event that
 * may reject the password, then setting the password on the account, then an AccountTask. Only
 * after these succeed is the account added to the table model. Rejections and other save errors
 * are shown, and the form reopens.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.Keys;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.AccountTask;
import com.elrorio.inet.mft.management.client.gui.requests.AccountPasswordEvent;
import com.elrorio.inet.mft.management.client.gui.requests.AccountRequestException;
import com.elrorio.inet.mft.management.client.gui.requests.ResourcesEvent;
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
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;

final class AddAccountAction extends ContextAction {

    private final AccountTableModel controller;
    private final String serverName;
    private final AccountTemplateTableModel model;
    /**
     * Used by position. 8 and 7 are the action's label and description, and 9 is the dialog title
     * key. 1 is the notification title, and 0, 10, 11 and 12 are notification messages. 5, 6, 2
     * and 3 are the per-rule violation texts, and 4 is the separator placed between them.
     */
    private static final String[] strings = {xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")), xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars(""))};

    public AddAccountAction(EventContext context, String serverName, AccountTableModel controller, AccountTemplateTableModel model) {
        super(context, strings[8], strings[7]);
        Assert.notNull(controller);
        this.controller = controller;
        Assert.notNull(serverName);
        this.serverName = serverName;
        Assert.notNull(model);
        this.model = model;
    }

    public void actionPerformed(ActionEvent event) {
        // Read from AccountDetailsDialog.breakFlag. While it is zero, a duplicate login sends the
        // loop back to the dialog instead of saving.
        int flag = AccountDetailsDialog.breakFlag;
        try {
            String[] logins = AccountUtils.getAccountLogins(serverName, context);
            Group[] groups = AccountUtils.getGroups(serverName, context);
            String[] resources = new ResourcesEvent(context, serverName).dispatch().getResourceNames();
            // Groups are mapped to their names with GroupNameFunction and copied into a String
            // array, because the panel is given names rather than Group objects.
            AccountPanel panel = new AccountPanel(context, serverName, logins,
                    Algorithms.toArray(Algorithms.copy(TransformIterator.iterator(groups, new GroupNameFunction())),
                    String.class), getKeyAliases(), resources, model.getTemplates());
            StandardDialog dialog = new StandardDialog(Registry.getFrame(), new StringResource(context, strings[9]).toString(), panel, context);
            dialog.setPacked(false);
            dialog.setSize(new Dimension(700, 600));
            // runDialog returns isCanceled, so the body runs after each non-cancelled close and
            // the loop ends on cancel or on the return after a successful save.
            while (!runDialog(dialog)) {
                Account account = panel.getAccount();
                // The duplicate check is made only against accounts already held by the table
                // model.
                if (controller.containsAccount(account)) {
                    notifyAlreadyExists(account);
                    if (flag == 0) continue;
                }
                try {
                    // The password request comes first. If it throws AccountRequestException, the
                    // password is not set on the account and the AccountTask does not run.
                    new AccountPasswordEvent(context, serverName, account, panel.getPassword(), false).execute();
                    account.setPassword(panel.getPassword());
                    new AccountTask(context, serverName, account).perform();
                    // Reached only if both the request and AccountTask completed without throwing;
                    // return then leaves the loop and the dialog stays closed.
                    controller.addAccount(account);
                    return;
                }
                catch (AccountRequestException e) {
                    showRequestErrors(e);
                }
                catch (Throwable e) {
                    new ErrorEvent(this.context, e, true).fire();
                }
            }
        }
        catch (Throwable e) {
            new ErrorEvent(this.context, e, true).fire();
        }
    }

    /**
     * Picks the message by what the exception carries: login and violations use strings[12], login
     * alone uses strings[11], violations alone use strings[10]. For example, a login with no
     * violations shows strings[11]. While breakFlag is zero, only the first matching message is
     * shown.
     */
    private void showRequestErrors(AccountRequestException e) {
        int flag = AccountDetailsDialog.breakFlag;
        if (e.getLogin() != null && e.hasViolations()) {
            new Notification(this.context, strings[1], strings[12]).show(new Object[]{e.getLogin(), describeRequestErrors(e)});
            if (flag == 0) {
                return;
            }
        }
        if (e.getLogin() != null) {
            new Notification(this.context, strings[1], strings[11]).show(new Object[]{e.getLogin()});
            if (flag == 0) {
                return;
            }
        }
        if (e.hasViolations()) {
            new Notification(this.context, strings[1], strings[10]).show(new Object[]{describeRequestErrors(e)});
        }
    }

    /**
     * Joins the violated password rules in a fixed order: length, case, digit, symbol. strings[4]
     * is inserted only when text is already present. For example, case and symbol violations yield
     * the case text, the separator, then the symbol text. Each StringResource is appended through
     * its string form.
     */
    private String describeRequestErrors(AccountRequestException e) {
        StringBuffer error = new StringBuffer();
        if (e.isLengthViolated()) {
            error.append(new StringResource(this.context, strings[5]));
        }
        if (e.isCaseViolated()) {
            error.append(error.length() > 0 ? strings[4] : "").append(new StringResource(this.context, strings[6]));
        }
        if (e.isDigitViolated()) {
            error.append(error.length() > 0 ? strings[4] : "").append(new StringResource(this.context, strings[2]));
        }
        if (e.isSymbolViolated()) {
            error.append(error.length() > 0 ? strings[4] : "").append(new StringResource(this.context, strings[3]));
        }
        return error.toString();
    }

    /**
     * Shows the dialog, disposes it once setVisible returns, and reports whether it was cancelled.
     */
    private boolean runDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private void notifyAlreadyExists(Account account) {
        // The login is the single argument formatted into the duplicate message.
        new Notification(this.context, strings[1], strings[0]).show(account.getLogin());
    }

    /**
     * Lists certificate aliases followed by public key aliases. An alias present in both stores
     * appears twice. Any exception yields an empty array, so the form can still open without
     * aliases.
     */
    private String[] getKeyAliases() {
        try {
            Keys keys = Registry.getKeys();
            List aliases = CollectionTools.list(keys.getCertificates().getAliases());
            aliases.addAll(CollectionTools.list(keys.getPublicKeys().getAliases()));
            return (String[]) aliases.toArray(new String[aliases.size()]);
        }
        catch (Exception e) {
            return new String[0];
        }
    }

    /**
     * Only a one-character input is altered, by XOR with 0x71, before the positional pass; other
     * lengths pass through.
     */
    private static char[] toMaskedChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x71);
        }
        return chars;
    }

    // XOR-decodes the characters with a five-value repeating key
    private static String xorToString(char[] chars) {
        // Rewrites the array in place with the key chosen by index % 5. For example, index 3 uses
        // key 28, and index 9 gives 9 % 5 = 4, which keeps the default 113.
        int length = chars.length;
        char[] buffer = chars;
        int index = 0;
        while (length > index) {
            char current = buffer[index];
            int position = index % 5;
            int key = 113;
            switch (position) {
                case 0: {
                    key = 90;
                    break;
                }
                case 1: {
                    key = 109;
                    break;
                }
                case 2: {
                    key = 10;
                    break;
                }
                case 3: {
                    key = 28;
                }
            }
            chars[index] = (char)(current ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
