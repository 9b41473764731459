/*
 * Builds the Swing form an administrator uses to define an account within a domain, and turns that
 * form back into an Account object. The constructor creates every widget, lays them out in five
 * tabs through initLayout, then picks a default template and copies its values into the widgets
 * with applyTemplate. getAccount reads the current widget state and turns each unchecked optional
 * setting into null, while isCorrect validates the form and reports the first problem it finds.
 * All visible text, and every layout constraint, comes from the static MESSAGES table, which the
 * static initializer fills by passing each entry through xorDecode.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.AbstractWizardPanel;
import com.elrorio.inet.mft.management.client.gui.common.FileChooserAction;
import com.elrorio.inet.mft.subsystems.gui.parts.access.IPAccessPresenter;
import com.elrorio.inet.mft.subsystems.gui.parts.access.IPMaskListPanel;
import com.elrorio.inet.mft.subsystems.gui.parts.access.MaskEditDialog;
import com.elrorio.inet.mft.subsystems.gui.parts.access.MaskMessageDialogs;
import com.elrorio.inet.mft.subsystems.gui.vfs.EntryListPanel;
import com.elrorio.inet.mft.subsystems.gui.vfs.ResourcePanel;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Company;
import com.elrorio.inet.vfs.DirectoryRedirection;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.IPAccessVerifier;
import com.elrorio.inet.vfs.LoginRedirection;
import com.elrorio.inet.vfs.ManagementRedirection;
import com.elrorio.inet.vfs.Phone;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.StringTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.LabelField;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.util.gui.tools.BoxController;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import net.miginfocom.swing.MigLayout;

/**
 * Wizard page for creating an account. The widgets are the panel's only state: applyTemplate
 * writes them, and getAccount reads them. Package-private final methods such as applyTemplate and
 * autoFillRestrictDir can be called by listener classes in this package that are handed this
 * panel.
 */
final class AccountPanel extends AbstractWizardPanel {

    /**
     * Date pattern for the expiration spinner's editor. It is assigned once in the static
     * initializer, as a static final field must be.
     */
    private static final String DATE_FORMAT;
    /**
     * Bytes per megabyte. createQuota multiplies by it and applyTemplate divides by it, so the
     * quota spinners show whole megabytes while a Quota holds bytes.
     */
    private static final int MEGABYTE = 1024 * 1024;

    /**
     * Maps each display name in the redirection combo to a shared LoginRedirection instance.
     * findRedirectionName matches templates against it by runtime class, so each value needs a
     * distinct class for the reverse lookup to be unambiguous.
     */
    private static final Map<String, LoginRedirection> LOGIN_REDIRECTIONS;

    private final JLabel nameLabel = new JLabel();
    private final JComboBox templateCombo;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JTextField homeDirectoryField;
    private final JLabel homeDirectoryLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmPasswordLabel;
    private final JPasswordField confirmPasswordField;
    private final JCheckBox ownerCheckBox;
    private final JComboBox ownerCombo;
    private final JCheckBox expirationCheckBox;
    private final JSpinner expirationSpinner;
    private final JLabel groupsLabel;
    /**
     * Group choices, sorted before the list is built. getAccount turns the current selection into
     * a set.
     */
    private final SelectableList<String> groupsList;
    private final JLabel keysLabel;
    private final SelectableList<String> keysList;
    private final JLabel redirectionLabel;
    private final JComboBox redirectionCombo;
    private final JCheckBox enabledCheckBox;
    private final JCheckBox securedCheckBox;
    private final JCheckBox passwordChangingCheckBox;
    private final JCheckBox emailTransferCheckBox;
    private final JCheckBox phoneAuthCheckBox;
    private final JCheckBox ignoreAgingCheckBox;
    private final JLabel companyLabel;
    private final JTextField emailField;
    private final JLabel emailLabel;
    private final JTextField companyField;
    private final JLabel phoneLabel;
    private final JTextField phoneCodeField;
    private final JTextField phoneNumberField;
    private final JLabel phoneExtensionLabel;
    private final JTextField phoneExtensionField;

    /**
     * Shown as the second tab. The same instance is handed to ResourcePanel.create, so the
     * resource panel and this tab share one entry list.
     */
    private final EntryListPanel fileTreePanel;
    /**
     * Holds the virtual file descriptors for the account. getAccount passes them to the Account
     * constructor, and findLocalRealPath scans them to suggest a restricted directory.
     */
    private final ResourcePanel resourcePanel;

    private final JCheckBox uploadsQuotaCheckBox;
    private final IntegerSpinner uploadsQuotaSpinner;
    private final JLabel uploadsQuotaLabel;
    private final IntegerSpinner uploadsPeriodSpinner;
    private final JLabel uploadsPeriodLabel;
    private final JCheckBox downloadsQuotaCheckBox;
    private final IntegerSpinner downloadsQuotaSpinner;
    private final JLabel downloadsQuotaLabel;
    private final IntegerSpinner downloadsPeriodSpinner;
    private final JLabel downloadsPeriodLabel;
    private final JCheckBox transfersQuotaCheckBox;
    private final IntegerSpinner transfersQuotaSpinner;
    private final JLabel transfersQuotaLabel;
    private final IntegerSpinner transfersPeriodSpinner;
    private final JLabel transfersPeriodLabel;

    private final JLabel maxSessionLabel;
    private final LabelField maxUploadsLabelField;
    private final JLabel maxSessionsLabel;
    private final LabelField maxDownloadsLabelField;
    private final JLabel maxDownloadsLabel;
    private final LabelField maxTransfersLabelField;
    private final JCheckBox maxUploadsCheckBox;
    private final IntegerSpinner maxUploadsSpinner;
    private final JCheckBox maxDownloadsCheckBox;
    private final IntegerSpinner maxDownloadsSpinner;

    private final JCheckBox administrationCheckBox;
    private final JCheckBox manageNonOwnedCheckBox;
    private final JCheckBox maxOwnedCheckBox;
    private final IntegerSpinner maxOwnedSpinner;
    private final JCheckBox groupAssignmentCheckBox;
    private final JCheckBox resourceMappingCheckBox;
    private final JCheckBox restrictDirCheckBox;
    private final JTextField restrictDirField;
    private final JCheckBox shareQuotasCheckBox;
    private final JCheckBox phoneAuthAdminCheckBox;
    private final JCheckBox urlBrandingCheckBox;
    private final JCheckBox maxUrlBrandingCheckBox;
    private final IntegerSpinner maxUrlBrandingSpinner;
    private final JCheckBox dropZoneCheckBox;
    private final JCheckBox maxDropZonesCheckBox;
    private final IntegerSpinner maxDropZonesSpinner;
    private final JCheckBox publicContactCheckBox;
    private final JCheckBox pgpKeyCheckBox;

    private final JButton browseButton;

    private final IPMaskListPanel maskListPanel;
    /**
     * Keeps the IP mask list shown in maskListPanel. present loads a verifier into it, and
     * buildVerifier turns the list back into a verifier for getAccount.
     */
    private final IPAccessPresenter ipAccessController;

    private final JTabbedPane tabbedPane;

    /**
     * Eighty localized resource keys and MigLayout/BorderLayout constraint strings, addressed by
     * fixed index throughout the class. Changing an index changes the text or layout at every
     * place that uses it.
     */
    private static final String[] MESSAGES;

    static {
        // The array is filled completely before it is published through MESSAGES, so no other code
        // sees a partly filled table. Each entry is decoded once at class load and interned by
        // xorDecode.
        String[] messages = new String[80];
        DATE_FORMAT = xorDecode(toXorChars(""));
        messages[0] = xorDecode(toXorChars(""));
        messages[1] = xorDecode(toXorChars(""));
        messages[2] = xorDecode(toXorChars(""));
        messages[3] = xorDecode(toXorChars(""));
        messages[4] = xorDecode(toXorChars(""));
        messages[5] = xorDecode(toXorChars(""));
        messages[6] = xorDecode(toXorChars(""));
        messages[7] = xorDecode(toXorChars(""));
        messages[8] = xorDecode(toXorChars(""));
        messages[9] = xorDecode(toXorChars(""));
        messages[10] = xorDecode(toXorChars(""));
        messages[11] = xorDecode(toXorChars(""));
        messages[12] = xorDecode(toXorChars(""));
        messages[13] = xorDecode(toXorChars(""));
        messages[14] = xorDecode(toXorChars(""));
        messages[15] = xorDecode(toXorChars(""));
        messages[16] = xorDecode(toXorChars(""));
        messages[17] = xorDecode(toXorChars(""));
        messages[18] = xorDecode(toXorChars(""));
        messages[19] = xorDecode(toXorChars(""));
        messages[20] = xorDecode(toXorChars(""));
        messages[21] = xorDecode(toXorChars(""));
        messages[22] = xorDecode(toXorChars(""));
        messages[23] = xorDecode(toXorChars(""));
        messages[24] = xorDecode(toXorChars(""));
        messages[25] = xorDecode(toXorChars(""));
        messages[26] = xorDecode(toXorChars(""));
        messages[27] = xorDecode(toXorChars(""));
        messages[28] = xorDecode(toXorChars(""));
        messages[29] = xorDecode(toXorChars(""));
        messages[30] = xorDecode(toXorChars(""));
        messages[31] = xorDecode(toXorChars(""));
        messages[32] = xorDecode(toXorChars(""));
        messages[33] = xorDecode(toXorChars(""));
        messages[34] = xorDecode(toXorChars(""));
        messages[35] = xorDecode(toXorChars(""));
        messages[36] = xorDecode(toXorChars(""));
        messages[37] = xorDecode(toXorChars(""));
        messages[38] = xorDecode(toXorChars(""));
        messages[39] = xorDecode(toXorChars(""));
        messages[40] = xorDecode(toXorChars(""));
        messages[41] = xorDecode(toXorChars(""));
        messages[42] = xorDecode(toXorChars(""));
        messages[43] = xorDecode(toXorChars(""));
        messages[44] = xorDecode(toXorChars(""));
        messages[45] = xorDecode(toXorChars(""));
        messages[46] = xorDecode(toXorChars(""));
        messages[47] = xorDecode(toXorChars(""));
        messages[48] = xorDecode(toXorChars(""));
        messages[49] = xorDecode(toXorChars(""));
        messages[50] = xorDecode(toXorChars(""));
        messages[51] = xorDecode(toXorChars(""));
        messages[52] = xorDecode(toXorChars(""));
        messages[53] = xorDecode(toXorChars(""));
        messages[54] = xorDecode(toXorChars(""));
        messages[55] = xorDecode(toXorChars(""));
        messages[56] = xorDecode(toXorChars(""));
        messages[57] = xorDecode(toXorChars(""));
        messages[58] = xorDecode(toXorChars(""));
        messages[59] = xorDecode(toXorChars(""));
        messages[60] = xorDecode(toXorChars(""));
        messages[61] = xorDecode(toXorChars(""));
        messages[62] = xorDecode(toXorChars(""));
        messages[63] = xorDecode(toXorChars(""));
        messages[64] = xorDecode(toXorChars(""));
        messages[65] = xorDecode(toXorChars(""));
        messages[66] = xorDecode(toXorChars(""));
        messages[67] = xorDecode(toXorChars(""));
        messages[68] = xorDecode(toXorChars(""));
        messages[69] = xorDecode(toXorChars(""));
        messages[70] = xorDecode(toXorChars(""));
        messages[71] = xorDecode(toXorChars(""));
        messages[72] = xorDecode(toXorChars(""));
        messages[73] = xorDecode(toXorChars(""));
        messages[74] = xorDecode(toXorChars(""));
        messages[75] = xorDecode(toXorChars(""));
        messages[76] = xorDecode(toXorChars(""));
        messages[77] = xorDecode(toXorChars(""));
        messages[78] = xorDecode(toXorChars(""));
        messages[79] = xorDecode(toXorChars(""));
        MESSAGES = messages;
        // Built last in the static initializer from two name and instance pairs. The keys fill the
        // redirection combo, and getAccount looks up the chosen name here, so every account built
        // receives one of these two shared instances.
        LOGIN_REDIRECTIONS = CollectionTools.map(
                Pair.pair(xorDecode(toXorChars("")), new DirectoryRedirection()),
                Pair.pair(xorDecode(toXorChars("")), new ManagementRedirection())
        );
    }

    /**
     * Creates the widgets in dependency order, for example the owner combo before its controller
     * and fileTreePanel before resourcePanel. It then builds the layout and applies a default
     * template. templates must hold at least one element, because findDefaultTemplate falls back
     * to templates[0]. groups and keys are sorted in place by Arrays.sort, which reorders the
     * caller's arrays.
     */
    public AccountPanel(EventContext owner, String domainName,
                        String[] owners, String[] groups, String[] keys,
                        String[] resources, AccountTemplate[] templates) throws Throwable {
        super(owner, new JPanel());
        // The combo starts out selecting templates[0], as a JComboBox built from an array does.
        templateCombo = new JComboBox<AccountTemplate>(templates);
        // A listener is registered for template selection changes on the combo and is given this
        // panel.
        templateCombo.addItemListener(new TemplateSelectionListener(this));
        usernameLabel = new JLabel();
        usernameField = new JTextField();
        passwordLabel = new JLabel();
        homeDirectoryField = new JTextField();
        homeDirectoryLabel = new JLabel();
        passwordField = new JPasswordField();
        confirmPasswordLabel = new JLabel();
        confirmPasswordField = new JPasswordField();
        ownerCheckBox = new JCheckBox();
        ownerCombo = new JComboBox(owners);
        // The controller is created only for what it does when constructed. No reference to it is
        // kept.
        new EnablingController(ownerCheckBox, new JComponent[] {ownerCombo});

        // if we do not have owners
        if (owners.length == 0) {
            ownerCheckBox.setSelected(false);
            ownerCheckBox.setEnabled(false);
            ownerCombo.setEnabled(false);
        }

        expirationCheckBox = new JCheckBox();
        // Starts at the current time with no lower or upper bound, and the arrows step the value
        // by one calendar day.
        expirationSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
        expirationSpinner.setEditor(new JSpinner.DateEditor(expirationSpinner, DATE_FORMAT));
        groupsLabel = new JLabel();

        Arrays.sort(groups);
        groupsList = new SelectableList<String>(groups, false);
        new SelectableListListener(groupsList);
        keysLabel = new JLabel();

        Arrays.sort(keys);
        keysList = new SelectableList<String>(keys, false);
        new SelectableListListener(keysList);
        redirectionLabel = new JLabel();
        redirectionCombo = new JComboBox(Algorithms.toArray(LOGIN_REDIRECTIONS.keySet(), String.class));
        enabledCheckBox = new JCheckBox();
        securedCheckBox = new JCheckBox();
        passwordChangingCheckBox = new JCheckBox();
        emailTransferCheckBox = new JCheckBox();
        phoneAuthCheckBox = new JCheckBox();
        ignoreAgingCheckBox = new JCheckBox();
        companyLabel = new JLabel();
        emailField = new JTextField();
        emailLabel = new JLabel();
        companyField = new JTextField();
        phoneLabel = new JLabel();
        phoneCodeField = new JTextField(4);
        phoneNumberField = new JTextField(11);
        phoneExtensionLabel = new JLabel();
        phoneExtensionField = new JTextField(7);
        fileTreePanel = new EntryListPanel();
        resourcePanel = ResourcePanel.create(Registry.getFrame(), fileTreePanel);
        // Opened with no descriptors. applyTemplate later replaces them with the chosen template's
        // resources through setDescriptors.
        resourcePanel.open(domainName, new VirtualFileDescriptor[0], resources);
        tabbedPane = new JTabbedPane();

        uploadsQuotaCheckBox = new JCheckBox();
        uploadsQuotaSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        uploadsQuotaLabel = new JLabel();
        uploadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        uploadsPeriodLabel = new JLabel();
        new EnablingController(
                uploadsQuotaCheckBox,
                new JComponent[]{uploadsQuotaSpinner, uploadsPeriodSpinner});

        // When the server does not allow per-account quotas, the checkbox and both spinners are
        // disabled. isSelected is still read in getAccount, so a checkbox selected through
        // setSelected before or after this point still produces a quota.
        if (!Registry.getServerParameters().isAccountQuotaAllowed()) {
            uploadsQuotaCheckBox.setEnabled(false);
            uploadsQuotaSpinner.setEnabled(false);
            uploadsPeriodSpinner.setEnabled(false);
        }

        downloadsQuotaCheckBox = new JCheckBox();
        downloadsQuotaSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        downloadsQuotaLabel = new JLabel();
        downloadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        downloadsPeriodLabel = new JLabel();
        new EnablingController(
                downloadsQuotaCheckBox,
                new JComponent[]{downloadsQuotaSpinner, downloadsPeriodSpinner});

        if (!Registry.getServerParameters().isAccountQuotaAllowed()) {
            downloadsQuotaCheckBox.setEnabled(false);
            downloadsQuotaSpinner.setEnabled(false);
            downloadsPeriodSpinner.setEnabled(false);
        }

        transfersQuotaCheckBox = new JCheckBox();
        transfersQuotaSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        transfersQuotaLabel = new JLabel();
        transfersPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        transfersPeriodLabel = new JLabel();
        new EnablingController(
                transfersQuotaCheckBox,
                new JComponent[]{transfersQuotaSpinner, transfersPeriodSpinner});

        if (!Registry.getServerParameters().isAccountQuotaAllowed()) {
            transfersQuotaCheckBox.setEnabled(false);
            transfersQuotaSpinner.setEnabled(false);
            transfersPeriodSpinner.setEnabled(false);
        }

        // Receives the upload and download checkboxes as one group and the combined transfers
        // checkbox as the other.
        new BoxController(
                new JCheckBox[]{uploadsQuotaCheckBox, downloadsQuotaCheckBox},
                new JCheckBox[]{transfersQuotaCheckBox});

        // Localized text used as the initial content of the three LabelField widgets. context is
        // inherited from AbstractWizardPanel.
        String none = new StringResource(context, MESSAGES[75]).toString();
        maxSessionLabel = new JLabel();
        maxUploadsLabelField = new LabelField(none);
        maxSessionsLabel = new JLabel();
        maxDownloadsLabelField = new LabelField(none);
        maxDownloadsLabel = new JLabel();
        maxTransfersLabelField = new LabelField(none);
        maxUploadsCheckBox = new JCheckBox();
        maxUploadsSpinner = new IntegerSpinner(1L, 1000L, 1L);
        maxDownloadsCheckBox = new JCheckBox();
        maxDownloadsSpinner = new IntegerSpinner(1L, 1000L, 1L);
        administrationCheckBox = new JCheckBox();
        manageNonOwnedCheckBox = new JCheckBox();
        maxOwnedCheckBox = new JCheckBox();
        maxOwnedSpinner = new IntegerSpinner(1L, 1000L, 1L);
        groupAssignmentCheckBox = new JCheckBox();
        resourceMappingCheckBox = new JCheckBox();
        restrictDirCheckBox = new JCheckBox();
        restrictDirField = new JTextField();
        String browse = new StringResource(context, MESSAGES[76]).toString();
        // The mnemonic is the first character of the resolved resource, so that resource must
        // resolve to a non-empty string or charAt(0) throws.
        char mnemonic = new StringResource(context, MESSAGES[77]).toString().charAt(0);
        // The chooser comes from createFileChooser, which accepts directories only. The action is
        // given restrictDirField as its target component.
        browseButton = new JButton(new FileChooserAction(
                browse, mnemonic, createFileChooser(), restrictDirField));
        shareQuotasCheckBox = new JCheckBox();
        phoneAuthAdminCheckBox = new JCheckBox();
        urlBrandingCheckBox = new JCheckBox();
        maxUrlBrandingCheckBox = new JCheckBox();
        maxUrlBrandingSpinner = new IntegerSpinner(1L, 10000L, 1L, 10L);
        dropZoneCheckBox = new JCheckBox();
        maxDropZonesCheckBox = new JCheckBox();
        maxDropZonesSpinner = new IntegerSpinner(1L, 1000L, 1L, 1L);
        publicContactCheckBox = new JCheckBox();
        pgpKeyCheckBox = new JCheckBox();
        maskListPanel = new IPMaskListPanel();
        ipAccessController = new IPAccessPresenter(
                maskListPanel,
                new MaskEditDialog(maskListPanel.getPanel()),
                new MaskMessageDialogs(maskListPanel.getPanel())
        );
        // Starts with a NullVerifier so the IP access list has content before any template is
        // applied. applyTemplate replaces it with the template's verifier.
        ipAccessController.present(new IPAccessVerifier.NullVerifier());
        // Must run after every field is assigned, because building the tabs adds and wires them.
        // It also creates the enabling controllers for the expiration and administration
        // checkboxes, so those controllers exist before applyTemplate below changes the
        // checkboxes.
        initLayout();

        AccountTemplate defaultTemplate = findDefaultTemplate(templates);
        // If the default is templates[0], the combo's selection does not change and no item event
        // fires. The explicit applyTemplate call below therefore guarantees the default template
        // is applied either way.
        templateCombo.setSelectedItem(defaultTemplate);
        applyTemplate(defaultTemplate);
    }

    /**
     * Builds a new Account from the current widget state and does not validate it; isCorrect is
     * the separate check. Each checked option takes its spinner or field value, and each unchecked
     * one yields null. For example, unchecking expiration passes a null date, and unchecking the
     * owner sets the owner to an empty string.
     */
    public Account getAccount() {
        Account newAccount = new Account(
                usernameField.getText(),
                homeDirectoryField.getText(),
                passwordField.getPassword(),
                resourcePanel.getDescriptors(),
                expirationCheckBox.isSelected() ? ((Date)expirationSpinner.getValue()) : null
        );
        newAccount.setOwner(ownerCheckBox.isSelected() ? (String)ownerCombo.getSelectedItem() : "");
        // Converts the selected groups to a set, which drops duplicates.
        newAccount.setGroups(CollectionTools.set(groupsList.getSelected()));
        newAccount.setBindedKeys(toStringArray(keysList.getSelected()));
        newAccount.setSecured(securedCheckBox.isSelected());
        newAccount.setEnabled(enabledCheckBox.isSelected());
        newAccount.setPasswordChangingAllowed(passwordChangingCheckBox.isSelected());
        newAccount.setEmailFileTransferAllowed(emailTransferCheckBox.isSelected());
        newAccount.setEmailAddress(emailField.getText());
        newAccount.setUsePhoneAuthentication(phoneAuthCheckBox.isSelected());
        newAccount.setIgnorePasswordAgingRules(ignoreAgingCheckBox.isSelected());
        newAccount.setCompany(StringTools.isValidString(companyField.getText()) ?
                new Company(companyField.getText()) : null);
        // A phone is stored only when both the code and the number pass isValidString. The
        // extension is copied as typed, even when it is blank.
        if (StringTools.isValidString(phoneCodeField.getText())
                && StringTools.isValidString(phoneNumberField.getText())) {
            newAccount.setPhone(new Phone(
                    phoneCodeField.getText(),
                    phoneNumberField.getText(),
                    phoneExtensionField.getText()
            ));
        } else {
            newAccount.setPhone(null);
        }
        // For example, 100 MB over 7 days becomes a Quota of 104,857,600 bytes and 604,800,000 ms
        // through createQuota.
        newAccount.setUploadsQuota(uploadsQuotaCheckBox.isSelected() ?
                createQuota(uploadsQuotaSpinner.getLongValue(),
                            uploadsPeriodSpinner.getLongValue()) : null);
        newAccount.setDownloadsQuota(downloadsQuotaCheckBox.isSelected() ?
                createQuota(downloadsQuotaSpinner.getLongValue(),
                            downloadsPeriodSpinner.getLongValue()) : null);
        newAccount.setTransfersQuota(transfersQuotaCheckBox.isSelected() ?
                createQuota(transfersQuotaSpinner.getLongValue(),
                            transfersPeriodSpinner.getLongValue()) : null);
        // Integer.valueOf boxes the spinner value so that the unchecked case can be null.
        newAccount.setMaxUploadsPerSession(maxUploadsCheckBox.isSelected() ?
                Integer.valueOf(maxUploadsSpinner.getIntValue()) : null);
        newAccount.setMaxDownloadsPerSession(maxDownloadsCheckBox.isSelected() ?
                Integer.valueOf(maxDownloadsSpinner.getIntValue()) : null);

        // Administration rights are set only when the option is checked. Otherwise
        // setAdministration is not called and the Account keeps whatever its constructor set.
        if (administrationCheckBox.isSelected()) {
            newAccount.setAdministration(new DomainAdministration(
                    maxOwnedCheckBox.isSelected() ?
                        Integer.valueOf(maxOwnedSpinner.getIntValue()) : null,
                    manageNonOwnedCheckBox.isSelected(),
                    groupAssignmentCheckBox.isSelected(),
                    resourceMappingCheckBox.isSelected(),
                    restrictDirCheckBox.isSelected() ?
                        restrictDirField.getText() : null,
                    shareQuotasCheckBox.isSelected(),
                    phoneAuthAdminCheckBox.isSelected(),
                    urlBrandingCheckBox.isSelected(),
                    maxUrlBrandingCheckBox.isSelected() ?
                        Integer.valueOf(maxUrlBrandingSpinner.getIntValue()) : null,
                    dropZoneCheckBox.isSelected(),
                    maxDropZonesCheckBox.isSelected() ?
                        Integer.valueOf(maxDropZonesSpinner.getIntValue()) : null,
                    publicContactCheckBox.isSelected(),
                    pgpKeyCheckBox.isSelected()
            ));
        }
        
        // Maps the combo's display name back to its shared instance in LOGIN_REDIRECTIONS. The
        // combo is not editable, so the name is always one of the map's keys.
        newAccount.setLoginRedirection(LOGIN_REDIRECTIONS.get(redirectionCombo.getSelectedItem().toString()));
        // The verifier is rebuilt from the mask list as it stands at this moment.
        newAccount.setIpAccessVerifier(ipAccessController.buildVerifier());

        return newAccount;
    }

    /**
     * JPasswordField.getPassword returns a fresh char array on each call, so the caller owns it
     * and may clear it.
     */
    public char[] getPassword() {
        return passwordField.getPassword();
    }

    /**
     * Runs the checks in order and stops at the first one that fails. That failure is shown to the
     * user, focus moves to the offending field, and the method returns false. The home directory
     * must not be empty, and the two password fields must hold the same characters, which two
     * empty passwords also satisfy.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(homeDirectoryField, MESSAGES[1]);
            ComponentVerifier.isTrue(
                    Arrays.equals(passwordField.getPassword(), confirmPasswordField.getPassword()),
                    passwordField,
                    MESSAGES[2]);

            return true;
        } catch (VerificationException e) {
            // The VerificationException carries both the message text and the component to focus.
            new Notification(
                    super.context,
                    MESSAGES[3],
                    e.getMessage()
            ).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        // The localized title also serves as the key that localizeLabels passes to
        // PanelCloseAdapter.register.
        return new StringResource(super.context, MESSAGES[68]).toString();
    }

    private Quota createQuota(long mbytes, long days) {
        // Converts megabytes to bytes and days to milliseconds. For example, mbytes 5 and days 2
        // give 5,242,880 bytes and 172,800,000 ms. Spinner values of at most 1,000,000 MB keep the
        // product well within the long range.
        return new Quota(mbytes * MEGABYTE, days * 86400000L);
    }

    /**
     * Returns the first template whose name matches MESSAGES[0], ignoring case, or else
     * templates[0]. An empty array throws ArrayIndexOutOfBoundsException, and a template with a
     * null name throws NullPointerException when its turn comes.
     */
    private AccountTemplate findDefaultTemplate(AccountTemplate[] templates) {

        for (AccountTemplate template : templates) {
            if (template.getName().equalsIgnoreCase(MESSAGES[0])) {
                return template;
            }
        }

        return templates[0];
    }

    /**
     * Copies a template into the widgets. The expiration date, group and keys are written only
     * when the template has them; when those are null, the previous widget state is left as it
     * was. Every other setting is overwritten, and an absent quota or limit unchecks its box and
     * resets its spinner to a default.
     */
    final void applyTemplate(AccountTemplate template) {
        usernameField.setText(template.getUsername());

        // The owner is selected only when the template names one and the combo has at least one
        // entry.
        if (StringTools.isValidString(template.getOwner()) && ownerCombo.getItemCount() > 0) {
            ownerCheckBox.setSelected(true);
            ownerCombo.setSelectedItem(template.getOwner());
        } else {
            ownerCheckBox.setSelected(false);
        }

        if (template.getExpirationDate() != null) {
            expirationCheckBox.setSelected(true);
            expirationSpinner.setValue(template.getExpirationDate());
        }

        if (template.getGroupName() != null) {
            // The template names a single group, so it is passed as a one-element selection.
            groupsList.setSelected(new String[]{template.getGroupName()});
        }

        if (template.getBindedKeys() != null) {
            keysList.setSelected(template.getBindedKeys());
        }

        enabledCheckBox.setSelected(template.isEnabled());
        securedCheckBox.setSelected(template.isSecured());
        passwordChangingCheckBox.setSelected(template.getPasswordChangingAllowed());
        emailTransferCheckBox.setSelected(template.isEmailFileTransferAllowed());
        phoneAuthCheckBox.setSelected(template.isUsePhoneAuthentication());
        ignoreAgingCheckBox.setSelected(template.isIgnorePasswordAgingRules());
        emailField.setText(template.getEmailAddress());
        companyField.setText(template.getCompany() != null ? template.getCompany().getName() : "");
        phoneCodeField.setText(template.getPhone() != null ? template.getPhone().getCode() : "");
        phoneNumberField.setText(template.getPhone() != null ? template.getPhone().getNumber() : "");
        phoneExtensionField.setText(template.getPhone() != null ? template.getPhone().getExtension() : "");
        // findRedirectionName returns null when no entry has the template redirection's class.
        redirectionCombo.setSelectedItem(findRedirectionName(template.getLoginRedirection()));
        ipAccessController.present(template.getIpAccessVerifier());

        resourcePanel.setDescriptors(template.getResources());

        uploadsQuotaCheckBox.setSelected(template.getUploadsQuota() != null);
        uploadsQuotaSpinner.setLongValue(template.getUploadsQuota() != null ?
                        (template.getUploadsQuota().getBytes() / MEGABYTE) : 1000);
        uploadsPeriodSpinner.setLongValue(template.getUploadsQuota() != null ?
                        (template.getUploadsQuota().getResetPeriod() / 86400000L) : 1);

        downloadsQuotaCheckBox.setSelected(template.getDownloadsQuota() != null);
        downloadsQuotaSpinner.setLongValue(template.getDownloadsQuota() != null ?
                        (template.getDownloadsQuota().getBytes() / MEGABYTE) : 1000);
        downloadsPeriodSpinner.setLongValue(template.getDownloadsQuota() != null ?
                        (template.getDownloadsQuota().getResetPeriod() / 86400000L) : 1);

        transfersQuotaCheckBox.setSelected(template.getTransfersQuota() != null);
        transfersQuotaSpinner.setLongValue(template.getTransfersQuota() != null ?
                        (template.getTransfersQuota().getBytes() / MEGABYTE) : 1000);
        transfersPeriodSpinner.setLongValue(template.getTransfersQuota() != null ?
                        (template.getTransfersQuota().getResetPeriod() / 86400000L) : 1);

        maxUploadsCheckBox.setSelected(template.getMaxUploadsPerSession() != null);
        // The Integer is unboxed here. The null check just before it prevents a
        // NullPointerException.
        maxUploadsSpinner.setIntValue(template.getMaxUploadsPerSession() != null ?
                        template.getMaxUploadsPerSession() : 1);

        maxDownloadsCheckBox.setSelected(template.getMaxDownloadsPerSession() != null);
        maxDownloadsSpinner.setIntValue(template.getMaxDownloadsPerSession() != null ?
                        template.getMaxDownloadsPerSession() : 1);

        DomainAdministration administration = template.getAdministration();

        // When the template carries administration rights, every administrative widget is set from
        // them and the method returns early. Otherwise only the master checkbox is cleared, and
        // the sub-options keep their earlier values.
        if (administration != null) {
            administrationCheckBox.setSelected(true);
            manageNonOwnedCheckBox.setSelected(administration.isManageNonOwned());

            if (administration.getMaxOwnedCount() != null) {
                maxOwnedCheckBox.setSelected(true);
                maxOwnedSpinner.setIntValue(administration.getMaxOwnedCount());
            } else {
                maxOwnedCheckBox.setSelected(false);
            }

            groupAssignmentCheckBox.setSelected(administration.isAllowGroupAssignment());
            resourceMappingCheckBox.setSelected(administration.isAllowResourceMapping());

            if (administration.getRestrictDir() != null) {
                restrictDirCheckBox.setSelected(true);
                restrictDirField.setText(administration.getRestrictDir());
            } else {
                restrictDirCheckBox.setSelected(false);
            }

            shareQuotasCheckBox.setSelected(administration.isShareQuotas());
            phoneAuthAdminCheckBox.setSelected(administration.isAllowSetPhoneAuth());
            urlBrandingCheckBox.setSelected(administration.isAllowUrlBranding());
            maxUrlBrandingCheckBox.setSelected(administration.getMaxUrlBrandings() != null);
            // The spinner value is written whether or not the limit box is checked.
            // updateUrlBrandingLimit keeps its enabled state in step with the box.
            maxUrlBrandingSpinner.setIntValue(administration.getMaxUrlBrandings() != null ?
                    administration.getMaxUrlBrandings() : 1);
            dropZoneCheckBox.setSelected(administration.isAllowDropZone());
            maxDropZonesCheckBox.setSelected(administration.getMaxDropZones() != null);
            maxDropZonesSpinner.setIntValue(administration.getMaxDropZones() != null ?
                    administration.getMaxDropZones() : 1);
            publicContactCheckBox.setSelected(administration.isAllowManagePublicContact());
            pgpKeyCheckBox.setSelected(administration.isAllowSystemPgpKeyAssignment());

            return;
        }

        administrationCheckBox.setSelected(false);
    }

    /**
     * Returns the first display name whose shared instance has exactly the same runtime class as
     * redirection, so a subclass does not match. It returns null when nothing matches. A null
     * redirection throws NullPointerException at getClass.
     */
    private String findRedirectionName(LoginRedirection redirection) {

        for (String name : LOGIN_REDIRECTIONS.keySet()) {

            if (LOGIN_REDIRECTIONS.get(name).getClass() == redirection.getClass()) {
                return name;
            }
        }

        return null;
    }

    /**
     * Sets every label and checkbox text from localized resources. The three quota-size labels
     * share one resource, and so do the three period labels. At the end, this panel's title is
     * registered with PanelCloseAdapter together with another localized message.
     */
    private void localizeLabels() {
        nameLabel.setText(new StringResource(super.context, MESSAGES[40]).toString());
        usernameLabel.setText(new StringResource(super.context, MESSAGES[51]).toString());
        passwordLabel.setText(new StringResource(super.context, MESSAGES[53]).toString());
        homeDirectoryLabel.setText(new StringResource(super.context, MESSAGES[57]).toString());
        confirmPasswordLabel.setText(new StringResource(super.context, MESSAGES[50]).toString());
        ownerCheckBox.setText(new StringResource(super.context, MESSAGES[28]).toString());
        expirationCheckBox.setText(new StringResource(super.context, MESSAGES[23]).toString());
        groupsLabel.setText(new StringResource(super.context, MESSAGES[39]).toString());
        keysLabel.setText(new StringResource(super.context, MESSAGES[22]).toString());
        redirectionLabel.setText(new StringResource(super.context, MESSAGES[58]).toString());
        enabledCheckBox.setText(new StringResource(super.context, MESSAGES[25]).toString());
        securedCheckBox.setText(new StringResource(super.context, MESSAGES[15]).toString());
        passwordChangingCheckBox.setText(new StringResource(super.context, MESSAGES[24]).toString());
        emailTransferCheckBox.setText(new StringResource(super.context, MESSAGES[31]).toString());
        phoneAuthCheckBox.setText(new StringResource(super.context, MESSAGES[56]).toString());
        ignoreAgingCheckBox.setText(new StringResource(super.context, MESSAGES[36]).toString());
        companyLabel.setText(new StringResource(super.context, MESSAGES[16]).toString());
        emailLabel.setText(new StringResource(super.context, MESSAGES[37]).toString());
        phoneLabel.setText(new StringResource(super.context, MESSAGES[54]).toString());
        phoneExtensionLabel.setText(new StringResource(super.context, MESSAGES[52]).toString());
        uploadsQuotaCheckBox.setText(new StringResource(super.context, MESSAGES[49]).toString());
        uploadsQuotaLabel.setText(new StringResource(super.context, MESSAGES[17]).toString());
        uploadsPeriodLabel.setText(new StringResource(super.context, MESSAGES[41]).toString());
        downloadsQuotaCheckBox.setText(new StringResource(super.context, MESSAGES[21]).toString());
        downloadsQuotaLabel.setText(new StringResource(super.context, MESSAGES[17]).toString());
        downloadsPeriodLabel.setText(new StringResource(super.context, MESSAGES[41]).toString());
        transfersQuotaCheckBox.setText(new StringResource(super.context, MESSAGES[34]).toString());
        transfersQuotaLabel.setText(new StringResource(super.context, MESSAGES[17]).toString());
        transfersPeriodLabel.setText(new StringResource(super.context, MESSAGES[41]).toString());
        maxSessionLabel.setText(new StringResource(super.context, MESSAGES[42]).toString());
        maxSessionsLabel.setText(new StringResource(super.context, MESSAGES[30]).toString());
        maxDownloadsLabel.setText(new StringResource(super.context, MESSAGES[59]).toString());
        maxUploadsCheckBox.setText(new StringResource(super.context, MESSAGES[44]).toString());
        maxDownloadsCheckBox.setText(new StringResource(super.context, MESSAGES[29]).toString());
        administrationCheckBox.setText(new StringResource(super.context, MESSAGES[19]).toString());
        manageNonOwnedCheckBox.setText(new StringResource(super.context, MESSAGES[55]).toString());
        maxOwnedCheckBox.setText(new StringResource(super.context, MESSAGES[32]).toString());
        groupAssignmentCheckBox.setText(new StringResource(super.context, MESSAGES[20]).toString());
        resourceMappingCheckBox.setText(new StringResource(super.context, MESSAGES[18]).toString());
        restrictDirCheckBox.setText(new StringResource(super.context, MESSAGES[48]).toString());
        shareQuotasCheckBox.setText(new StringResource(super.context, MESSAGES[35]).toString());
        phoneAuthAdminCheckBox.setText(new StringResource(super.context, MESSAGES[26]).toString());
        urlBrandingCheckBox.setText(new StringResource(super.context, MESSAGES[38]).toString());
        maxUrlBrandingCheckBox.setText(new StringResource(super.context, MESSAGES[33]).toString());
        dropZoneCheckBox.setText(new StringResource(super.context, MESSAGES[47]).toString());
        maxDropZonesCheckBox.setText(new StringResource(super.context, MESSAGES[43]).toString());
        publicContactCheckBox.setText(new StringResource(super.context, MESSAGES[46]).toString());
        pgpKeyCheckBox.setText(new StringResource(super.context, MESSAGES[45]).toString());
        PanelCloseAdapter.register(toString(), new StringResource(super.context, MESSAGES[27]).toString());
    }

    /**
     * The restricted-directory browse action uses this chooser. DIRECTORIES_ONLY stops plain files
     * from being picked.
     */
    private JFileChooser createFileChooser() {
        JFileChooser restrictDirChooser = new JFileChooser();
        restrictDirChooser.setDialogTitle(new StringResource(super.context, MESSAGES[74]).toString());
        restrictDirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        return restrictDirChooser;
    }

    /**
     * The tabs are built before the labels are localized. localizeLabels calls toString, which
     * needs context, and that field is already set by the superclass constructor.
     */
    private void initLayout() {
        buildTabs();
        bindClipboard();
        localizeLabels();
    }

    /**
     * Besides attaching the shared clipboard context menu to every text and password field, this
     * method passes each max-per-session checkbox and its spinner to Enabler.bind.
     */
    private void bindClipboard() {
        Enabler.bind(maxUploadsCheckBox, maxUploadsSpinner);
        Enabler.bind(maxDownloadsCheckBox, maxDownloadsSpinner);
        Registry.getClipboardMenuController().bind(usernameField);
        Registry.getClipboardMenuController().bind(homeDirectoryField);
        Registry.getClipboardMenuController().bind(emailField);
        Registry.getClipboardMenuController().bind(companyField);
        Registry.getClipboardMenuController().bind(phoneCodeField);
        Registry.getClipboardMenuController().bind(phoneNumberField);
        Registry.getClipboardMenuController().bind(phoneExtensionField);
        Registry.getClipboardMenuController().bind(restrictDirField);
        Registry.getClipboardMenuController().bind(passwordField);
        Registry.getClipboardMenuController().bind(confirmPasswordField);
    }

    /**
     * Adds five tabs in fixed order: account, resources, quotas, IP access and administration. The
     * tabbed pane then goes into contentPanel, which is inherited from AbstractWizardPanel, using
     * a BorderLayout constraint taken from MESSAGES.
     */
    private void buildTabs() {
        contentPanel.setLayout(new BorderLayout(0, 0));
        tabbedPane.addTab(
                new StringResource(super.context, MESSAGES[71]).toString(),
                createAccountTab());
        tabbedPane.addTab(
                new StringResource(super.context, MESSAGES[72]).toString(),
                fileTreePanel.getComponent());
        tabbedPane.addTab(
                new StringResource(super.context, MESSAGES[73]).toString(),
                createQuotaTab());
        tabbedPane.addTab(
                new StringResource(super.context, MESSAGES[70]).toString(),
                maskListPanel.getPanel());
        tabbedPane.addTab(
                new StringResource(super.context, MESSAGES[69]).toString(),
                createAdministrationTab());
        contentPanel.add(tabbedPane, MESSAGES[13]);
        contentPanel.setBorder(UITools.createRecommendedBorder());
    }

    /**
     * Lays out the general account fields in a MigLayout grid whose layout, column and row
     * constraints come from MESSAGES. Each add uses a MESSAGES constraint to control wrapping and
     * spans. The grid is wrapped in a scroll pane so that a small window can still reach every
     * field.
     */
    private JPanel createAccountTab() {
        new EnablingController(expirationCheckBox, new JComponent[] {expirationSpinner});

        JPanel accountPanel = new JPanel(new MigLayout(
                MESSAGES[8],
                MESSAGES[12],
                MESSAGES[5]));
        accountPanel.add(nameLabel, MESSAGES[9]);
        accountPanel.add(templateCombo, MESSAGES[6]);
        accountPanel.add(usernameLabel, MESSAGES[9]);
        accountPanel.add(usernameField, MESSAGES[7]);
        accountPanel.add(passwordLabel, MESSAGES[9]);
        accountPanel.add(homeDirectoryField, MESSAGES[7]);
        accountPanel.add(homeDirectoryLabel, MESSAGES[9]);
        accountPanel.add(passwordField, MESSAGES[10]);
        accountPanel.add(confirmPasswordLabel, MESSAGES[9]);
        accountPanel.add(confirmPasswordField, MESSAGES[10]);
        accountPanel.add(companyLabel, MESSAGES[9]);
        accountPanel.add(emailField, MESSAGES[7]);
        accountPanel.add(emailLabel, MESSAGES[9]);
        accountPanel.add(companyField, MESSAGES[7]);
        accountPanel.add(phoneLabel, MESSAGES[9]);
        accountPanel.add(phoneCodeField, MESSAGES[14]);
        accountPanel.add(phoneNumberField);
        accountPanel.add(phoneExtensionLabel);
        accountPanel.add(phoneExtensionField, MESSAGES[6]);
        accountPanel.add(keysLabel, MESSAGES[11]);
        accountPanel.add(new JScrollPane(keysList), MESSAGES[4]);
        accountPanel.add(redirectionLabel, MESSAGES[9]);
        // Kept non-editable so that getAccount always finds the selected text among the
        // LOGIN_REDIRECTIONS keys.
        redirectionCombo.setEditable(false);
        accountPanel.add(redirectionCombo, MESSAGES[6]);
        accountPanel.add(ownerCheckBox);
        accountPanel.add(ownerCombo, MESSAGES[6]);
        accountPanel.add(groupsLabel, MESSAGES[11]);
        accountPanel.add(new JScrollPane(groupsList), MESSAGES[4]);
        accountPanel.add(expirationCheckBox);
        accountPanel.add(expirationSpinner, MESSAGES[6]);
        accountPanel.add(enabledCheckBox, MESSAGES[7]);
        accountPanel.add(securedCheckBox, MESSAGES[7]);
        accountPanel.add(phoneAuthCheckBox, MESSAGES[7]);
        accountPanel.add(passwordChangingCheckBox, MESSAGES[7]);
        accountPanel.add(emailTransferCheckBox, MESSAGES[7]);
        accountPanel.add(ignoreAgingCheckBox, MESSAGES[7]);
        accountPanel.setBorder(UITools.createRecommendedBorder());

        JPanel mainPanel = new JPanel(new BorderLayout(0, 0));
        mainPanel.add(new JScrollPane(accountPanel), MESSAGES[13]);
        mainPanel.setBorder(UITools.createRecommendedBorder());

        return mainPanel;
    }

    /**
     * Places the three quota rows (checkbox, size spinner, label, period spinner, label) and the
     * two per-session limits. Its column constraints differ from the account tab's and come from
     * MESSAGES[78].
     */
    private JPanel createQuotaTab() {
        JPanel quotaPanel = new JPanel(new MigLayout(
                MESSAGES[8],
                MESSAGES[78],
                MESSAGES[5]));
        quotaPanel.add(uploadsQuotaCheckBox);
        quotaPanel.add(uploadsQuotaSpinner, MESSAGES[79]);
        quotaPanel.add(uploadsQuotaLabel);
        quotaPanel.add(uploadsPeriodSpinner);
        quotaPanel.add(uploadsPeriodLabel, MESSAGES[6]);
        quotaPanel.add(downloadsQuotaCheckBox);
        quotaPanel.add(downloadsQuotaSpinner, MESSAGES[79]);
        quotaPanel.add(downloadsQuotaLabel);
        quotaPanel.add(downloadsPeriodSpinner);
        quotaPanel.add(downloadsPeriodLabel, MESSAGES[6]);
        quotaPanel.add(transfersQuotaCheckBox);
        quotaPanel.add(transfersQuotaSpinner, MESSAGES[79]);
        quotaPanel.add(transfersQuotaLabel);
        quotaPanel.add(transfersPeriodSpinner);
        quotaPanel.add(transfersPeriodLabel, MESSAGES[6]);
        quotaPanel.add(maxUploadsCheckBox);
        quotaPanel.add(maxUploadsSpinner, MESSAGES[6]);
        quotaPanel.add(maxDownloadsCheckBox);
        quotaPanel.add(maxDownloadsSpinner, MESSAGES[6]);
        quotaPanel.setBorder(UITools.createRecommendedBorder());

        return quotaPanel;
    }

    /**
     * Wires the administration options before laying them out. Each limit checkbox governs its own
     * spinner, the restricted-directory checkbox governs both its field and the browse button, and
     * the master checkbox governs every sub-option. A DomainStateListener that is given this panel
     * also observes the master checkbox.
     */
    private JPanel createAdministrationTab() {
        new EnablingController(maxOwnedCheckBox, new JComponent[] {maxOwnedSpinner});
        new EnablingController(restrictDirCheckBox, new JComponent[] {restrictDirField, browseButton});
        new EnablingController(maxUrlBrandingCheckBox, new JComponent[] {maxUrlBrandingSpinner});
        new EnablingController(maxDropZonesCheckBox, new JComponent[] {maxDropZonesSpinner});
        new EnablingController(
                administrationCheckBox,
                new JComponent[] {manageNonOwnedCheckBox, maxOwnedCheckBox, groupAssignmentCheckBox,
                        resourceMappingCheckBox, restrictDirCheckBox, shareQuotasCheckBox, phoneAuthAdminCheckBox,
                        urlBrandingCheckBox, maxUrlBrandingCheckBox, dropZoneCheckBox, maxDropZonesCheckBox,
                        publicContactCheckBox, pgpKeyCheckBox});
        administrationCheckBox.addItemListener(new DomainStateListener(this));

        JPanel administrationPanel = new JPanel(new MigLayout(
                MESSAGES[63],
                MESSAGES[65],
                MESSAGES[66]
        ));
        administrationPanel.add(administrationCheckBox, MESSAGES[67]);
        administrationPanel.add(manageNonOwnedCheckBox);
        administrationPanel.add(maxOwnedCheckBox, MESSAGES[64]);
        administrationPanel.add(maxOwnedSpinner);
        administrationPanel.add(groupAssignmentCheckBox);
        administrationPanel.add(resourceMappingCheckBox);
        administrationPanel.add(restrictDirCheckBox, MESSAGES[62]);
        administrationPanel.add(restrictDirField, MESSAGES[60]);
        administrationPanel.add(browseButton, MESSAGES[61]);
        administrationPanel.add(shareQuotasCheckBox);
        administrationPanel.add(phoneAuthAdminCheckBox);
        administrationPanel.add(urlBrandingCheckBox);
        administrationPanel.add(maxUrlBrandingCheckBox, MESSAGES[64]);
        // Both max spinners start disabled. updateUrlBrandingLimit and updateDropZoneLimit
        // resynchronize them with their checkboxes.
        maxUrlBrandingSpinner.setEnabled(false);
        administrationPanel.add(maxUrlBrandingSpinner, MESSAGES[61]);
        administrationPanel.add(dropZoneCheckBox);
        administrationPanel.add(maxDropZonesCheckBox, MESSAGES[64]);
        maxDropZonesSpinner.setEnabled(false);
        administrationPanel.add(maxDropZonesSpinner, MESSAGES[61]);
        administrationPanel.add(publicContactCheckBox);
        administrationPanel.add(pgpKeyCheckBox);
        administrationPanel.setBorder(UITools.createRecommendedBorder());

        return administrationPanel;
    }

    /**
     * Casts each selected element to String and throws ClassCastException if one is not a String.
     * An empty input yields an empty array.
     */
    private String[] toStringArray(Object[] strings) {
        String[] toReturn = new String[strings.length];

        for (int i = 0; i < toReturn.length; i++) {
            toReturn[i] = (String)strings[i];
        }

        return toReturn;
    }

    /**
     * Fills the restricted directory only while the field is empty, so a path the user typed is
     * never overwritten. When a local resource is found, its checkbox is also selected.
     */
    final void autoFillRestrictDir() {

        if (restrictDirField.getText().length() == 0) {
            String newRestrictDir = findLocalRealPath();

            if (newRestrictDir != null) {
                restrictDirCheckBox.setSelected(true);
                restrictDirField.setText(newRestrictDir);
            }

        }

    }

    // prefers the local resource mapped to the root path, else the first local resource
    private String findLocalRealPath() {
        // Reads the descriptors currently shown in the resource panel, so the result follows edits
        // made since the template was applied.
        List<VirtualFileDescriptor> resources = Arrays.asList(resourcePanel.getDescriptors());
        VirtualLocalFileDescriptor found = null;

        for (VirtualFileDescriptor descriptor : resources) {

            if (!(descriptor instanceof VirtualLocalFileDescriptor)) {
                continue;
            }

            // Remembers the first local descriptor as the fallback. For example, with local
            // resources mapped at "/docs" and then at the root separator, "/docs" is kept at first
            // and then replaced when the root entry is reached.
            if (found == null) {
                found = (VirtualLocalFileDescriptor)descriptor;
            }

            // A local descriptor whose virtual path equals the separator is the root mapping. It
            // wins immediately and the scan stops.
            if (VirtualPathTools.getSeparator().equals(descriptor.getPath())) {
                found = (VirtualLocalFileDescriptor)descriptor;
                break;
            }
        }

        // Returns null when no local descriptor exists, and autoFillRestrictDir then leaves the
        // field empty.
        return found != null ? found.getRealPath() : null;
    }

    /**
     * Enables the URL branding limit spinner exactly when its checkbox is selected.
     */
    final void updateUrlBrandingLimit() {
        maxUrlBrandingSpinner.setEnabled(maxUrlBrandingCheckBox.isSelected());
    }

    /**
     * Enables the drop zone limit spinner exactly when its checkbox is selected.
     */
    final void updateDropZoneLimit() {
        maxDropZonesSpinner.setEnabled(maxDropZonesCheckBox.isSelected());
    }

    /**
     * Copies the string to a char array and applies an extra XOR to the character only when the
     * string is exactly one character long. Longer strings are passed through unchanged, for
     * xorDecode to process.
     */
    private static final char[] toXorChars(String message) {
        char[] chars = message.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x16;
        }

        return chars;
    }

    /**
     * Modifies the given array in place. Each character is XORed with one of five constants chosen
     * by its index modulo 5, so indices 0, 5 and 10 share a key. The result is interned, so equal
     * entries share one String instance.
     */
    private static final String xorDecode(char[] chars) {

        for (int i = 0, l = chars.length; i < (l = l); i++) {
            chars[i] ^= (i % 5) == 0 ? 0x49 : ((i % 5) == 1 ? 0x2e : ((i % 5) == 2 ? 0x02 : ((i % 5) == 3 ? 0x31 : 0x16)));
        }

        return new String(chars).intern();
    }

}
