/*
 * Asks for a new password for one account, submits it, and keeps the accepted value for the
 * caller. actionPerformed clears the stored password and shows a password dialog. While the user
 * keeps confirming, it sends an AccountPasswordEvent. On success the password is stored and the
 * method returns; otherwise the failure is reported and the dialog opens again. getPassword
 * therefore returns null after a cancel and the submitted characters after a success.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.requests.PasswordHistoryException;
import com.elrorio.inet.mft.management.client.gui.requests.AccountRequestException;
import com.elrorio.inet.mft.management.client.gui.requests.AccountPasswordEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

final class ResetPasswordAction extends ContextAction {

    private final String accountLogin;
    private final Account account;
    /**
     * Set only when the password request succeeds, and cleared at the start of each action.
     */
    private char[] password;

    /**
     * Texts used by index: 13 and 14 are the action name and description, 4 is the dialog title, 0
     * and 1 are the panel labels, and 3 is the notification title. 2, 10, 11 and 12 are
     * notification messages, 6 separates rule descriptions, and 9, 7, 8 and 5 describe the length,
     * case, digit and symbol rules.
     */
    private static final String[] strings = new String[]{
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars(""))
    };


    public ResetPasswordAction(EventContext context, String accountLogin, Account account) {
        super(context, strings[13], strings[14]);
        Assert.notNull(accountLogin);
        this.accountLogin = accountLogin;
        Assert.notNull(account);
        this.account = account;
    }

    public void actionPerformed(ActionEvent event) {
        // Reset first, so a cancelled dialog leaves getPassword returning null rather than a value
        // from an earlier run.
        this.password = null;
        AccountPasswordPanel passwordPanel =
                new AccountPasswordPanel(context, new StringResource(context, strings[1]).toString(), new StringResource(context, strings[0]).toString());
        StandardDialog dialog = new StandardDialog(Registry.getFrame(), new StringResource(context, strings[4]).toString(), passwordPanel, context);
        // Each failure reopens the same dialog; a cancel ends the loop with the password still
        // null.
        while (!showDialog(dialog)) {
            try {
                new AccountPasswordEvent(context, accountLogin, account, passwordPanel.getPassword(), true).execute();
                // The stored array is whatever the panel returns after the request has succeeded.
                password = passwordPanel.getPassword();
                return;
            } catch (AccountRequestException alertExcp) {
                handleRequestFailure(alertExcp);
            } catch (PasswordHistoryException histExcp) {
                // A history rejection shows the violation count as the message argument; for
                // example, a count of 3 is passed wrapped in an Integer.
                new Notification(context, strings[3], strings[2]).show(new Object[]{new Integer(histExcp.getViolationCount())});
            } catch (Exception e) {
                new ErrorEvent(context, e, true).fire();
            }
        }
    }

    public char[] getPassword() {
        return password;
    }

    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Chooses notifications from what the exception carries. With the flag at zero, only the first
     * matching case is shown: login plus violations uses message 11 with both values, login alone
     * uses message 12, and violations without a login use message 10. A nonzero flag lets the
     * later cases show as well.
     */
    private void handleRequestFailure(AccountRequestException alertExcp) {
        int flag = AccountDetailsDialog.breakFlag;
        if (alertExcp.getLogin() != null && alertExcp.hasViolations()) {
            new Notification(context, strings[3], strings[11]).show(
                    new Object[]{alertExcp.getLogin(), describeFailure(alertExcp)});
            if (flag == 0) {
                return;
            }
        }
        if (alertExcp.getLogin() != null) {
            new Notification(context, strings[3], strings[12]).show(
                    new Object[]{alertExcp.getLogin()});
            if (flag == 0) {
                return;
            }
        }
        if (alertExcp.hasViolations()) {
            new Notification(context, strings[3], strings[10]).show(
                    new Object[]{describeFailure(alertExcp)});
        }
    }

    /**
     * Joins the texts of the violated rules in the order length, case, digit, symbol, with
     * strings[6] between them. For example, if only case and digit are violated, the result is the
     * case text, the separator and the digit text. With no violations the result is empty.
     */
    private String describeFailure(AccountRequestException alertExcp) {
        StringBuffer failure = new StringBuffer();
        if (alertExcp.isLengthViolated()) {
            failure.append(new StringResource(context, strings[9]));
        }
        if (alertExcp.isCaseViolated()) {
            failure.append(failure.length() > 0 ? strings[6] : "");
            failure.append(new StringResource(context, strings[7]));
        }
        if (alertExcp.isDigitViolated()) {
            failure.append(failure.length() > 0 ? strings[6] : "");
            failure.append(new StringResource(context, strings[8]));
        }
        if (alertExcp.isSymbolViolated()) {
            failure.append(failure.length() > 0 ? strings[6] : "");
            failure.append(new StringResource(context, strings[5]));
        }
        return failure.toString();
    }

    // First step of decoding an obfuscated string literal.
    private static char[] toMaskedChars(String randomStr) {
        char[] raw = randomStr.toCharArray();
        if (raw.length == 1) raw[0] ^= 0x4b;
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
                    key = 88;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 75;
                    break;
            }
            part[i] = (char) (part[i] ^ key);
        }
        return new String(part).intern();
    }

}
