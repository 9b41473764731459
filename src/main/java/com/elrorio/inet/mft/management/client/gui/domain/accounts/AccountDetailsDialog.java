/*
 * Shows a modal, read-only report of a set of accounts in a non-editable text pane, with two
 * buttons that report back to a caller-supplied listener. The constructor builds the Swing
 * components and wires the listeners once. Callers then set the accounts and choose summary or
 * detailed mode, and call show, which sorts the accounts, renders them through resource templates
 * and blocks while the dialog is visible. Each format helper turns one account property into text,
 * giving empty text or a resource default for null values. The rendered text can be printed via
 * createPrintable, and disposeDialog releases the window.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.subsystems.gui.vfs.AccessPermissionsFormatter;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DirectoryRedirection;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.LoginRedirection;
import com.elrorio.inet.vfs.Phone;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.StringTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.gui.containers.PrintableComponent;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.print.Printable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
 * The dialog for viewing account details.
 */
public class AccountDetailsDialog {
    /**
     * Every user-visible text below is a resource key or constant looked up by index in this
     * table, which is built once when the class loads; each index used in this class must stay in
     * step with the table's order.
     */
    private static final String[] strings = new String[] {
            decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
            decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
            decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
            decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
            decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
            decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
            decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
            decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
            decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
            decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
            decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
            decryptString(toXorChars("")) };

    /**
     * Resource source named by strings[21]; every caption, template and formatted value in the
     * dialog is fetched through it.
     */
    final Resources resources = new Resources(strings[21]);
    static final AccessPermissionsFormatter permissionFormatter = new AccessPermissionsFormatter();
    private final JDialog dialog;
    private final JTextPane textPane;
    private final JButton secondButton;
    private final JButton firstButton;

    /**
     * Set only by show and null until then, so the notify methods must not run before show has
     * been called.
     */
    private AccountActionListener callback;
    private Map attributes;
    /**
     * Private copy made by setAccounts, sorted in place again on every show.
     */
    private Account[] accounts;

    private static final Dimension dialogSize = new Dimension(720,590);

    /**
     * Constructs a new dialog.
     *
     * @param c the component to use as the parent
     */
    public AccountDetailsDialog(Component c) {
        this.dialog = UITools.createDialog(c);
        this.textPane = new JTextPane();
        this.firstButton = new JButton();
        this.secondButton = new JButton();

        // The components are created before initialize because the layout and listener steps
        // attach these exact instances.
        initialize();
    }

    /**
     * Order matters: addListeners reads the content pane that configureDialog installs, and
     * applyTexts sizes the buttons from their final captions.
     */
    private void initialize() {
        configureDialog();
        addListeners();
        applyTexts();
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // Closing the window from its title bar does nothing by itself; only the window listener
        // added in addListeners reacts to it.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // Runs after setSize because centering relative to the parent uses the dialog's current
        // size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private Container createContentPane() {
        JPanel contentPanel = new JPanel(new BorderLayout(0, 0));
        contentPanel.add(createTextPanel(), strings[11]);
        contentPanel.add((Component)createButtonPanel(), strings[12]);
        return contentPanel;
    }

    private Component createTextPanel() {
        JPanel textPanel = new JPanel(new BorderLayout(0, 0));
        // The content type taken from strings[16] decides how the text built in updateText is
        // interpreted.
        textPane.setContentType(strings[16]);
        textPane.setEditable(false);
        textPanel.add((Component)new JScrollPane(textPane), strings[11]);
        textPanel.setBorder(UITools.createDataBorder());
        return textPanel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new MigLayout(strings[8], strings[6], ""));
        buttonPanel.add((Component)firstButton);
        buttonPanel.add((Component)secondButton, strings[7]);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    /**
     * Relies on the callback stored by show; calling it before show dereferences a null callback
     * and throws a NullPointerException.
     */
    protected void notifyAccepted() {
        callback.onCancel(this);
    }

    protected void notifyCancelled() {
        callback.onAccept(this);
    }

    protected void accept() {
        notifyAccepted();
    }

    private void addListeners() {
        // The two button listeners call back into notifyCancelled and notifyAccepted respectively.
        dialog.addWindowListener(new PanelCloseAdapter(this));
        firstButton.addActionListener(new CancelListener(this));
        secondButton.addActionListener(new AcceptListener(this));
        setupKeyStroke();
    }

    private void setupKeyStroke() {
        // Binds the Escape key on the content pane to secondButton's action; the cast holds
        // because createContentPane installs a JPanel.
        UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[33], secondButton.getAction());
    }

    private void applyTexts() {
        dialog.setTitle(resources.getString(strings[2]));
        secondButton.setText(resources.getString(strings[1]));
        secondButton.setMnemonic(resources.getChar(strings[0]));
        firstButton.setText(resources.getString(strings[4]));
        firstButton.setMnemonic(resources.getChar(strings[3]));
        // Runs after both captions are set, so the widths being matched already include the final
        // text.
        UITools.makeSameWidth((JComponent)secondButton, (JComponent)firstButton);
    }

    /**
     * Read only when show renders the text, so setDetailed must be called before show to take
     * effect.
     */
    private boolean detailedView;

    /**
     * Toggles whether this dialog shows the detailed view or the summary
     * view for the accounts. If true, shows all details about the account.
     * If false, only certain basic information for each account is shown.
     *
     * @param detailed true to show details for each account,
     * false for general information about each account
     */
    public void setDetailed(boolean detailed) {
        this.detailedView = detailed;
    }

    /**
     * Sets the accounts for this dialog.
     *
     * @param accounts the accounts to show
     * @param attributes the attributes map
     */
    public void setAccounts(Account[] accounts, Map attributes) {
        Assert.notNull(accounts);
        // Cloned so that sorting in show reorders only this dialog's copy and not the caller's
        // array; the Account objects themselves are shared.
        this.accounts = accounts.clone();
        Assert.notNull(attributes);
        this.attributes = attributes;
    }

    /**
     * Shows the dialog.
     *
     * @param callback the callback to inform when the user closes the
     * dialog via one of the buttons
     */
    public void show(AccountActionListener callback) {
        Assert.notNull(callback);
        this.callback = callback;

        // The text is rendered before setVisible because showing the modal dialog blocks this call
        // until the dialog is hidden.
        updateText();
        dialog.setVisible(true);
    }

    private void updateText() {
        sortAccounts();

        // Picks the per-account template: the detailed one in strings[5] or the summary one in
        // strings[29].
        String mask = detailedView ? buildDetailedText() : buildSummaryText();

        // The generated entries replace the placeholder strings[27] inside the page template
        // strings[28] by plain text replacement, not through format arguments.
        String text = resources.getString(strings[28]).replace(strings[27], mask);
        textPane.setText(text);
    }

    private void sortAccounts() {
        // Sorts in place with AccountLoginComparator, so the report order does not depend on the
        // order the caller passed in.
        Arrays.sort(accounts, new AccountLoginComparator(null));
    }

    /**
     * Shared by all instances and writable from outside; any non-zero value makes each rendering
     * loop below stop after its first item.
     */
    public static int breakFlag = 0;

    private String buildDetailedText() {
        StringBuilder buffer = new StringBuilder();
        for (Account account : accounts) {
            // The arguments are positional and must match the placeholders of the strings[5]
            // template; nullable text becomes empty, and every other value goes through a format
            // helper.
            String entry = resources.getString(strings[5],
                    nullToEmpty(account.getUsername()), account.getLogin(),
                    formatEnabled(account.isEnabled()), formatDate(account.getExpirationDate()),
                    nullToEmpty(account.getEmailAddress()), formatPhone(account.getPhone()),
                    joinStrings(account.getGroups()), formatQuota(account.getUploadsQuota()),
                    formatQuota(account.getDownloadsQuota()), formatQuota(account.getTransfersQuota()),
                    formatFlag(account.isSecured()), formatBoolean(account.getPasswordChangingAllowed()),
                    formatBoolean(account.isEmailFileTransferAllowed()), formatFlag(account.isUsePhoneAuthentication()),
                    formatDate(account.getPasswordDate()), formatIgnoreAging(account.isIgnorePasswordAgingRules()),
                    nullToEmpty(account.getOwner()), formatAdministration(account.getAdministration()),
                    formatDate(account.getLastLoginDate()), formatRedirection(account.getLoginRedirection()),
                    joinArray(account.getBindedKeys()), formatDescriptors(account.getResources())
            );
            buffer.append(entry);
            if (breakFlag!=0) break;
        }
        return buffer.toString();
    }

    private String buildSummaryText() {
        StringBuilder buffer = new StringBuilder();
        for (Account account : accounts) {
            // The summary passes the same first seven fields as the detailed view plus the last
            // login date, in the order the strings[29] template expects.
            String entry = resources.getString(strings[29],
                    nullToEmpty(account.getUsername()), account.getLogin(),
                    formatEnabled(account.isEnabled()), formatDate(account.getExpirationDate()),
                    nullToEmpty(account.getEmailAddress()), formatPhone(account.getPhone()),
                    joinStrings(account.getGroups()), formatDate(account.getLastLoginDate())
            );
            buffer.append(entry);
            if (breakFlag!=0) break;
        }
        return buffer.toString();
    }

    private String nullToEmpty(String s) {
        return s != null ? s : "";
    }

    private String joinStrings(Collection<String> strings) {
        // The parameter hides the static strings table, so the separator strings[17] is reached
        // through the class name.
        return StringTools.combine(AccountDetailsDialog.strings[17], Algorithms.toArray(strings, String.class));
    }

    private String formatPhone(Phone phone) {
        // A missing phone gives empty text; otherwise the code, number and extension fill the
        // strings[20] template.
        return phone != null ? resources.getString(AccountDetailsDialog.strings[20], phone.getCode(), phone.getNumber(), phone.getExtension()) : "";
    }

    private String formatDate(Date date) {
        // Unlike the other helpers, a null date yields the strings[23] resource text instead of
        // empty text.
        return date != null ? resources.getString(AccountDetailsDialog.strings[22], date) : resources.getString(AccountDetailsDialog.strings[23]);
    }

    /**
     * formatEnabled, formatBoolean and formatFlag differ only in their true text; all three use
     * strings[25] for false.
     */
    private String formatEnabled(boolean enabled) {
        return enabled ? resources.getString(AccountDetailsDialog.strings[26]) : resources.getString(AccountDetailsDialog.strings[25]);
    }

    private String formatBoolean(boolean value) {
        return value ? resources.getString(AccountDetailsDialog.strings[24]) : resources.getString(AccountDetailsDialog.strings[25]);
    }

    private String formatFlag(boolean value) {
        return value ? resources.getString(AccountDetailsDialog.strings[32]) : resources.getString(AccountDetailsDialog.strings[25]);
    }

    private String formatIgnoreAging(boolean value) {
        return value ? resources.getString(AccountDetailsDialog.strings[18]) : resources.getString(AccountDetailsDialog.strings[19]);
    }

    private String formatQuota(Quota quota) {
        // Converts bytes to whole mebibytes (divided by 1048576) and the reset period from
        // milliseconds to whole days (divided by 86400000), both truncated; for example, 5767168
        // bytes and 604800000 ms give 5 and 7.
        return quota != null ? resources.getString(
                AccountDetailsDialog.strings[15],
                quota.getBytes() / 0x100000L,
                quota.getResetPeriod() / 86400000L
        ) : "";
    }

    private String formatRedirection(LoginRedirection redirection) {
        // Only a DirectoryRedirection gets strings[9]; any other type, including null, fails
        // instanceof and gets strings[10].
        return redirection instanceof DirectoryRedirection ? resources.getString(AccountDetailsDialog.strings[9]) :
                resources.getString(AccountDetailsDialog.strings[10]);
    }

    private String formatAdministration(DomainAdministration administration) {
        if (administration == null) {
            return "";
        }
        // A null limit is shown as 0.
        int ownedCount = administration.getMaxOwnedCount() != null ? administration.getMaxOwnedCount() : 0;
        String items = resources.getString(
                AccountDetailsDialog.strings[13], ownedCount,
                formatBoolean(administration.isManageNonOwned()),
                formatBoolean(administration.isAllowGroupAssignment()),
                formatBoolean(administration.isAllowResourceMapping()),
                formatBoolean(administration.isAllowSetPhoneAuth()),
                formatEnabled(administration.isShareQuotas()),
                administration.getRestrictDir() != null
                        ? resources.getString(AccountDetailsDialog.strings[14], administration.getRestrictDir())
                        : "",
                formatBoolean(administration.isAllowManagePublicContact())
        );
        return items;
    }

    private String joinArray(String[] value) {
        // A null key array gives empty text.
        return value != null ? StringTools.combine("", value) : "";
    }

    static final AccessPermissionsFormatter vfsHelper = new AccessPermissionsFormatter();

    private String formatDescriptors(VirtualFileDescriptor[] descriptors) {
        // One visitor serves all descriptors; each describe call returns the label text that is
        // appended below.
        DescriptorLabelVisitor visitor = new DescriptorLabelVisitor(this, null);

        StringBuilder buffer = new StringBuilder();
        for (VirtualFileDescriptor descriptor : descriptors) {
            String descriptorString = visitor.describe(descriptor);
            buffer.append(descriptorString);
            if (breakFlag!=0) break;
        }

        // The labels are wrapped by replacing placeholder strings[30] in the strings[31] template,
        // the same way updateText builds the page.
        return resources.getString(strings[31]).replace(strings[30], buffer.toString());
    }

    /**
     * Closes the dialog, freeing all its resources.
     */
    public void disposeDialog() {
        dialog.dispose();
    }

    /**
     * Creates a printable for the contents of this dialog.
     * @return a printable for the contents of this dialog
     */
    public Printable createPrintable() {
        // Prints the text pane itself, so the output reflects the text rendered by the most recent
        // show.
        return new PrintableComponent(textPane);
    }

    // Decodes the obfuscated string constants.
    private static char[] toXorChars(String s) { char[] chars = s.toCharArray(); if (chars.length == 1) { chars[0] ^= 63; } return chars; }

    /**
     * XORs each character in place with a five-entry key chosen by position c % 5, then interns
     * the result so equal texts share one String instance.
     */
    private static String decryptString(char[] masked) { for (int c = 0, sz = masked.length; c < sz; ++c) { masked[c] ^= new char[] { 77, 71, 115, 84, 63 }[c % 5]; } return new String(masked).intern(); }
}
