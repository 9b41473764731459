/*
 * Builds the tabbed account editor shown as one wizard page. The constructor creates the Swing
 * controls, lays them out across general, resources, quota, IP access and administration tabs,
 * then copies the given Account's values into them. toAccount reads the controls back into a new
 * Account. populateFields and toAccount therefore mirror each other field by field, and a new
 * account property needs handling in both directions. Labels, tab titles and layout constraints
 * are looked up by index in a static key array that is built once when the class loads. Quotas are
 * edited in megabytes and days but stored in bytes and milliseconds.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.AbstractWizardPanel;
import com.elrorio.inet.mft.management.client.gui.common.FileChooserAction;
import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.mft.security.TransferQuota;
import com.elrorio.inet.mft.subsystems.gui.parts.access.IPAccessPresenter;
import com.elrorio.inet.mft.subsystems.gui.parts.access.IPMaskListPanel;
import com.elrorio.inet.mft.subsystems.gui.parts.access.MaskEditDialog;
import com.elrorio.inet.mft.subsystems.gui.parts.access.MaskMessageDialogs;
import com.elrorio.inet.mft.subsystems.gui.vfs.EntryListPanel;
import com.elrorio.inet.mft.subsystems.gui.vfs.ResourcePanel;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Company;
import com.elrorio.inet.vfs.DirectoryRedirection;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.IPAccessVerifier;
import com.elrorio.inet.vfs.LoginRedirection;
import com.elrorio.inet.vfs.ManagementRedirection;
import com.elrorio.inet.vfs.Phone;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.util.Assert;
import com.elrorio.util.ByteFormat;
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
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import net.miginfocom.swing.MigLayout;

final class AccountFormPanel extends AbstractWizardPanel {

    /**
     * Pattern for the expiration spinner's date editor. It is assigned in the static block at the
     * end of the class, so it is ready before any instance is built.
     */
    private static final String datePattern;

    /**
     * 1,048,576 bytes. toQuota multiplies by it and populateFields divides by it, so the spinners
     * show whole megabytes while Quota holds bytes.
     */
    private static final int MEGABYTE = 1024 * 1024;

    /**
     * Maps each name listed in loginRedirectionCombo to a redirection instance. toAccount stores
     * the mapped instance itself, and redirectionName matches an account's redirection to a name
     * by runtime class.
     */
    private static final Map<String, LoginRedirection> loginRedirections;

    /*-------------------------------------------------------------------------+
    | Components                                                               |
    +-------------------------------------------------------------------------*/

    private final Account account;

    private final JLabel usernameLabel;
    private final JTextField usernameField;

    private final JLabel loginLabel;
    private final JTextField loginField;

    /**
     * Despite its name this is an action, not a text field. createGeneralPanel wraps it in a
     * JButton, and toAccount takes a password from it only when getPassword returns non-null.
     */
    private final ResetPasswordAction passwordField;

    private final JCheckBox ownerCheck;
    private final JComboBox ownerCombo;

    private final JCheckBox expirationCheck;
    private final JSpinner expirationSpinner;

    private final JLabel groupsLabel;
    private final SelectableList<String> groupsList;

    private final JLabel bindedKeysLabel;
    private final SelectableList<String> bindedKeysList;

    private final JLabel loginRedirectionLabel;
    private final JComboBox loginRedirectionCombo;

    private final JCheckBox enabledCheck;
    private final JCheckBox securedCheck;
    private final JCheckBox passwordChangingCheck;
    private final JCheckBox emailTransferCheck;
    private final JCheckBox phoneAuthCheck;
    private final JCheckBox ignorePasswordAgingCheck;
    private final JLabel emailAddressLabel;
    private final JTextField emailAddressField;
    private final JLabel companyLabel;
    private final JTextField companyField;
    private final JLabel phoneLabel;
    private final JTextField phoneCodeField;
    private final JTextField phoneNumberField;
    private final JLabel phoneSeparatorLabel;
    private final JTextField phoneExtensionField;

    /**
     * Supplies the component shown on the resources tab. resourcesSelector is created over it, and
     * the descriptors that toAccount saves come from the selector.
     */
    private final EntryListPanel resourcesModel;
    private final ResourcePanel resourcesSelector;
    private final JCheckBox uploadsQuotaCheck;
    private final IntegerSpinner uploadsQuotaSpinner;
    private final JLabel uploadsResetLabel;
    private final IntegerSpinner uploadsResetSpinner;
    private final JLabel uploadsResetUnitLabel;
    private final JCheckBox downloadsQuotaCheck;
    private final IntegerSpinner downloadsQuotaSpinner;
    private final JLabel downloadsResetLabel;
    private final IntegerSpinner downloadsResetSpinner;
    private final JLabel downloadsResetUnitLabel;
    private final JCheckBox transfersQuotaCheck;
    private final IntegerSpinner transfersQuotaSpinner;
    private final JLabel transfersResetLabel;
    private final IntegerSpinner transfersResetSpinner;
    private final JLabel transfersResetUnitLabel;
    private final JLabel uploadsQuotaLabel;
    private final LabelField uploadsQuotaField;
    private final JLabel downloadsQuotaLabel;
    private final LabelField downloadsQuotaField;
    private final JLabel transfersQuotaLabel;
    private final LabelField transfersQuotaField;
    private final JCheckBox maxUploadsCheck;
    private final IntegerSpinner maxUploadsSpinner;
    private final JCheckBox maxDownloadsCheck;
    private final IntegerSpinner maxDownloadsSpinner;

    private final JCheckBox administrationCheck;
    private final JCheckBox manageNonOwnedCheck;
    private final JCheckBox maxOwnedCheck;
    private final IntegerSpinner maxOwnedSpinner;
    private final JCheckBox groupAssignmentCheck;
    private final JCheckBox resourceMappingCheck;
    private final JCheckBox restrictDirCheck;
    private final JTextField restrictDirField;
    private final JCheckBox shareQuotasCheck;
    private final JCheckBox adminPhoneAuthCheck;
    private final JCheckBox urlBrandingCheck;
    private final JCheckBox maxUrlBrandingsCheck;
    private final IntegerSpinner maxUrlBrandingsSpinner;

    private final JCheckBox dropZoneCheck;
    private final JCheckBox maxDropZonesCheck;
    private final IntegerSpinner maxDropZonesSpinner;

    private final JCheckBox publicContactCheck;
    private final JCheckBox pgpKeyAssignmentCheck;

    private final JButton browseButton;
    /**
     * Its panel is the IP access tab. ipAccessPanel fills it from a verifier in populateFields and
     * builds a verifier back from it in toAccount.
     */
    private final IPMaskListPanel accessController;
    private final IPAccessPresenter ipAccessPanel;

    /**
     * Holds the five tabs added by layoutTabs, in the order general, resources, quota, IP access,
     * administration.
     */
    private final JTabbedPane tabbedPane;

    /*-------------------------------------------------------------------------+
    | Construction                                                             |
    +-------------------------------------------------------------------------*/


    public AccountFormPanel(EventContext context, String domain, Account account, String[] owners, String[] groups, String[] bindedKeys,
                            String[] allResources, AccountTransferQuota accountTransferQuota) throws Throwable {
        // The fresh JPanel is handed to the wizard base class. The inherited context is read right
        // below, so the super call must come first.
        super(context, new JPanel());

        // A null account is rejected at once, because populateFields and toAccount both read it
        // with no further null checks.
        Assert.notNull(account);

        this.account = account;

        usernameLabel = new JLabel();
        usernameField = new JTextField();

        loginLabel = new JLabel();
        loginField = new JTextField();

        // Built with this.context, the context field inherited from the base class, together with
        // the domain and account the reset action works on.
        passwordField = new ResetPasswordAction(this.context, domain, account);

        ownerCheck = new JCheckBox();
        ownerCombo = new JComboBox(owners);
        // The owner combo is registered with an EnablingController next to its check box. The
        // controller is constructed for its effect on these components and the reference is not
        // kept.
        new EnablingController(ownerCheck, ownerCombo);
        // With no owners to choose from, both controls are switched off so no owner can be picked.
        // toAccount then stores an empty owner, because the check stays unselected.
        if (owners.length == 0) {
            ownerCheck.setSelected(false);
            ownerCheck.setEnabled(false);
            ownerCombo.setEnabled(false);
        }

        expirationCheck = new JCheckBox();
        // Starts at the current date with no lower or upper bound, and the arrows step by one day
        // of the year. populateFields replaces the value only when the account already has an
        // expiration date.
        expirationSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
        expirationSpinner.setEditor(new JSpinner.DateEditor(expirationSpinner, datePattern));

        groupsLabel = new JLabel();
        // Arrays.sort reorders the caller's array in place. The list shows groups alphabetically,
        // and the caller's array is left sorted as well.
        Arrays.sort(groups);
        groupsList = new SelectableList<String>(groups, false);
        // The listener is constructed for its effect on the list and is not stored.
        new SelectableListListener(groupsList);

        bindedKeysLabel = new JLabel();
        // Sorted in place like groups, so the key list reads alphabetically.
        Arrays.sort(bindedKeys);
        bindedKeysList = new SelectableList<String>(bindedKeys, false);
        new SelectableListListener(bindedKeysList);

        loginRedirectionLabel = new JLabel();
        // Entries come from the redirection map's key set in its iteration order. toAccount later
        // looks the selected text up in the same map.
        loginRedirectionCombo =
                new JComboBox(Algorithms.toArray(loginRedirections.keySet(), String.class));

        enabledCheck = new JCheckBox();
        securedCheck = new JCheckBox();
        passwordChangingCheck = new JCheckBox();
        emailTransferCheck = new JCheckBox();
        phoneAuthCheck = new JCheckBox();
        ignorePasswordAgingCheck = new JCheckBox();
        emailAddressLabel = new JLabel();
        emailAddressField = new JTextField();
        companyLabel = new JLabel();
        companyField = new JTextField();
        phoneLabel = new JLabel();
        // The column counts give the dialling code, number and extension fields preferred widths
        // of 4, 11 and 7 characters.
        phoneCodeField = new JTextField(4);
        phoneNumberField = new JTextField(11);
        phoneSeparatorLabel = new JLabel();
        phoneExtensionField = new JTextField(7);

        resourcesModel = new EntryListPanel();
        resourcesSelector = ResourcePanel.create(Registry.getFrame(), resourcesModel);
        // Opens the selector on the account's current resources, offering every resource of the
        // domain. toAccount later reads the edited list back through getDescriptors.
        resourcesSelector.open(domain, account.getResources(), allResources);

        tabbedPane = new JTabbedPane();

        uploadsQuotaCheck = new JCheckBox();
        uploadsQuotaSpinner = new IntegerSpinner(0L, 1000L * 1000L, 10L, 1000L);
        uploadsResetLabel = new JLabel();
        uploadsResetSpinner = new IntegerSpinner(1L, 1000L, 1L);
        uploadsResetUnitLabel = new JLabel();
        // The quota amount and its reset spinner are registered with the quota check box. The same
        // pattern repeats for downloads and transfers below.
        new EnablingController(uploadsQuotaCheck, uploadsQuotaSpinner, uploadsResetSpinner);
        // When the server parameters do not allow account quotas, all three controls are disabled
        // right after the controller is attached. populateFields still copies the account's quota
        // values into them.
        if (!Registry.getServerParameters().isAccountQuotaAllowed()) {
            uploadsQuotaCheck.setEnabled(false);
            uploadsQuotaSpinner.setEnabled(false);
            uploadsResetSpinner.setEnabled(false);
        }

        downloadsQuotaCheck = new JCheckBox();
        downloadsQuotaSpinner = new IntegerSpinner(0L, 1000L * 1000L, 10L, 1000L);
        downloadsResetLabel = new JLabel();
        downloadsResetSpinner = new IntegerSpinner(1L, 1000L, 1L);
        downloadsResetUnitLabel = new JLabel();
        new EnablingController(downloadsQuotaCheck, downloadsQuotaSpinner, downloadsResetSpinner);
        if (!Registry.getServerParameters().isAccountQuotaAllowed()) {
            downloadsQuotaCheck.setEnabled(false);
            downloadsQuotaSpinner.setEnabled(false);
            downloadsResetSpinner.setEnabled(false);
        }

        transfersQuotaCheck = new JCheckBox();
        transfersQuotaSpinner = new IntegerSpinner(0L, 1000L * 1000L, 10L, 1000L);
        transfersResetLabel = new JLabel();
        transfersResetSpinner = new IntegerSpinner(1L, 1000L, 1L);
        transfersResetUnitLabel = new JLabel();
        new EnablingController(transfersQuotaCheck, transfersQuotaSpinner, transfersResetSpinner);
        if (!Registry.getServerParameters().isAccountQuotaAllowed()) {
            transfersQuotaCheck.setEnabled(false);
            transfersQuotaSpinner.setEnabled(false);
            transfersResetSpinner.setEnabled(false);
        }

        // Registers the uploads and downloads quota checks as one group and the transfers check as
        // a second group with a BoxController.
        new BoxController(
                new JCheckBox[]{
                        uploadsQuotaCheck,
                        downloadsQuotaCheck,
                },
                new JCheckBox[]{
                        transfersQuotaCheck,
                }
        );

        uploadsQuotaLabel = new JLabel();
        // Read-only texts for current usage: quotaText shows a fixed message when the server
        // reports no quota of that kind, and a formatted used-versus-limit text otherwise.
        uploadsQuotaField = new LabelField(quotaText(accountTransferQuota.getUploadsQuota()));
        downloadsQuotaLabel = new JLabel();
        downloadsQuotaField = new LabelField(quotaText(accountTransferQuota.getDownloadsQuota()));
        transfersQuotaLabel = new JLabel();
        transfersQuotaField = new LabelField(quotaText(accountTransferQuota.getTransfersQuota()));
        maxUploadsCheck = new JCheckBox();
        // Per-session limits. populateFields sets these to 1 when the account has no limit.
        maxUploadsSpinner = new IntegerSpinner(1L, 1000L, 1L);
        maxDownloadsCheck = new JCheckBox();
        maxDownloadsSpinner = new IntegerSpinner(1L, 1000L, 1L);

        administrationCheck = new JCheckBox();
        manageNonOwnedCheck = new JCheckBox();
        maxOwnedCheck = new JCheckBox();
        maxOwnedSpinner = new IntegerSpinner(1L, 1000L, 1L);
        groupAssignmentCheck = new JCheckBox();
        resourceMappingCheck = new JCheckBox();
        restrictDirCheck = new JCheckBox();
        restrictDirField = new JTextField();
        // The Browse button fills restrictDirField through a directory chooser. Its mnemonic is
        // the first character of resource 61, so that text must not be empty or charAt(0) throws.
        browseButton =
                new JButton(
                        new FileChooserAction(
                                new StringResource(this.context, resourceKeys[62]).toString(),
                                new StringResource(this.context, resourceKeys[61]).toString().charAt(0),
                                createFileChooser(),
                                restrictDirField
                        )
                );
        shareQuotasCheck = new JCheckBox();
        adminPhoneAuthCheck = new JCheckBox();
        urlBrandingCheck = new JCheckBox();
        maxUrlBrandingsCheck = new JCheckBox();
        // The URL-branding limit spinner. createAdministrationPanel disables it explicitly, and
        // updateUrlBrandingsSpinner syncs it with its check box.
        maxUrlBrandingsSpinner = new IntegerSpinner(1L, 10000L, 1L, 10L);

        dropZoneCheck = new JCheckBox();
        maxDropZonesCheck = new JCheckBox();
        maxDropZonesSpinner = new IntegerSpinner(1L, 1000L, 1L, 1L);

        publicContactCheck = new JCheckBox();
        pgpKeyAssignmentCheck = new JCheckBox();

        accessController = new IPMaskListPanel();
        ipAccessPanel =
                new IPAccessPresenter(
                        accessController,
                        new MaskEditDialog(accessController.getPanel()),
                        new MaskMessageDialogs(accessController.getPanel())
                );
        // A null verifier is shown first so the IP panel is in a defined state. populateFields
        // later replaces it with the account's own verifier.
        ipAccessPanel.present(new IPAccessVerifier.NullVerifier());

        // initialize must run before populateFields. Layout registers the enabling controllers and
        // the administration item listener, so values set afterwards go through those listeners.
        initialize();
        populateFields(groups);
    }

    /*-------------------------------------------------------------------------+
    | Operations                                                               |
    +-------------------------------------------------------------------------*/

    public Account toAccount() {
        // Starts from a new Account built from the original. Anything this form does not edit,
        // such as the login, comes from that base.
        Account result = new Account(account);

        result.setUsername(usernameField.getText());

        // A null password means the reset action produced none. The base account's password then
        // stays, instead of being overwritten.
        char[] password = passwordField.getPassword();
        if (password != null) {
            result.setPassword(password);
        }

        // Uses the resource list as edited in the resources tab, not account.getResources().
        result.setResources(resourcesSelector.getDescriptors());

        // An unchecked owner box is stored as an empty string, not null. An unchecked expiration
        // box, on the next line, is stored as null.
        result.setOwner(ownerCheck.isSelected() ? (String) ownerCombo.getSelectedItem() : "");
        result.setExpirationDate(expirationCheck.isSelected() ? (Date) expirationSpinner.getValue() : null);
        // Converted to a set, so a group selected more than once is stored once.
        result.setGroups(CollectionTools.set(groupsList.getSelected()));
        // Each selected key is cast to String by toStringArray.
        result.setBindedKeys(toStringArray(bindedKeysList.getSelected()));
        result.setSecured(securedCheck.isSelected());
        result.setEnabled(enabledCheck.isSelected());
        result.setPasswordChangingAllowed(passwordChangingCheck.isSelected());
        result.setEmailFileTransferAllowed(emailTransferCheck.isSelected());
        result.setEmailAddress(emailAddressField.getText());
        result.setUsePhoneAuthentication(phoneAuthCheck.isSelected());
        result.setIgnorePasswordAgingRules(ignorePasswordAgingCheck.isSelected());
        // A company is created only when StringTools.isValidString accepts the text. Otherwise the
        // account gets no company at all.
        result.setCompany(StringTools.isValidString(companyField.getText()) ?
                new Company(companyField.getText()) :
                null);
        // A phone needs both the dialling code and the number to pass isValidString. The extension
        // is copied as typed, even if empty, and a missing code or number clears the phone.
        if (StringTools.isValidString(phoneCodeField.getText()) &&
                StringTools.isValidString(phoneNumberField.getText())) {
            result.setPhone(
                    new Phone(
                            phoneCodeField.getText(),
                            phoneNumberField.getText(),
                            phoneExtensionField.getText()));
        } else {
            result.setPhone(null);
        }
        // Each checked quota becomes a Quota from megabytes and days. For example, 5 in the amount
        // spinner and 7 in the reset spinner give 5,242,880 bytes and 604,800,000 ms. An unchecked
        // quota is stored as null.
        result.setUploadsQuota(
                uploadsQuotaCheck.isSelected() ?
                        toQuota(uploadsQuotaSpinner.getLongValue(), uploadsResetSpinner.getLongValue()) :
                        null);
        result.setDownloadsQuota(
                downloadsQuotaCheck.isSelected() ?
                        toQuota(downloadsQuotaSpinner.getLongValue(), downloadsResetSpinner.getLongValue()) :
                        null);
        result.setTransfersQuota(
                transfersQuotaCheck.isSelected() ?
                        toQuota(transfersQuotaSpinner.getLongValue(), transfersResetSpinner.getLongValue()) :
                        null);

        // A selected limit is boxed from getIntValue, and an unselected one becomes null, which
        // means no limit is stored.
        result.setMaxUploadsPerSession(maxUploadsCheck.isSelected() ? maxUploadsSpinner.getIntValue() : null);
        result.setMaxDownloadsPerSession(maxDownloadsCheck.isSelected() ? maxDownloadsSpinner.getIntValue() : null);

        // Administration rights exist only while the administration box is ticked. Each optional
        // cap (owned accounts, restricted directory, URL brandings, drop zones) is passed as null
        // when its own box is clear, whatever its spinner or field holds.
        if (administrationCheck.isSelected()) {
            result.setAdministration(
                    new DomainAdministration(
                            maxOwnedCheck.isSelected() ? maxOwnedSpinner.getIntValue() : null,
                            manageNonOwnedCheck.isSelected(),
                            groupAssignmentCheck.isSelected(),
                            resourceMappingCheck.isSelected(),
                            restrictDirCheck.isSelected() ? restrictDirField.getText() : null,
                            shareQuotasCheck.isSelected(),
                            adminPhoneAuthCheck.isSelected(),
                            urlBrandingCheck.isSelected(),
                            maxUrlBrandingsCheck.isSelected() ? maxUrlBrandingsSpinner.getIntValue() : null,
                            dropZoneCheck.isSelected(),
                            maxDropZonesCheck.isSelected() ? maxDropZonesSpinner.getIntValue() : null,
                            publicContactCheck.isSelected(),
                            pgpKeyAssignmentCheck.isSelected()
                    )
            );
        } else {
            // Unticking administration drops every sub-setting, even if the sub-checks below still
            // show values.
            result.setAdministration(null);
        }

        // Looks up the instance registered under the combo's displayed name, so the stored
        // redirection is the same map instance for every account saved with that name.
        result.setLoginRedirection(loginRedirections.get(loginRedirectionCombo.getSelectedItem().toString()));
        // The presenter builds a fresh verifier from the masks currently listed on the IP access
        // tab.
        result.setIpAccessVerifier(ipAccessPanel.buildVerifier());
        
        return result;
    }

    /**
     * Reports the page as complete without inspecting any control.
     */
    public boolean isCorrect() {
        return true;
    }

    @Override
    public String toString() {
        // Used both as the page title and, in setLabelTexts, as the banner heading.
        return new StringResource(context, resourceKeys[72]).toString();
    }

    /*-------------------------------------------------------------------------+
    | Implementation                                                           |
    +-------------------------------------------------------------------------*/

    private Quota toQuota(long bytes, long days) {
        // The bytes argument is a megabyte count. Both products are done in long because the
        // parameters are long. One day is 86,400,000 ms, which fits in an int before it is
        // widened.
        return new Quota(MEGABYTE * bytes, 24 * 60 * 60 * 1000 * days);
    }

    /**
     * Formats current usage for the quota tab. A null quota gives the message of resource 58;
     * otherwise resource 59 receives the transferred bytes and the limit, each passed through
     * ByteFormat.
     */
    private String quotaText(TransferQuota transferQuota) {
        if (transferQuota == null) {
            return new StringResource(context, resourceKeys[58]).toString();
        } else {
            return new StringResource(context, resourceKeys[59]).toString(
                    ByteFormat.format(transferQuota.getTransferredBytes()),
                    ByteFormat.format(transferQuota.getValue())
            );
        }
    }

    /**
     * Sets every label and check-box caption from the resource keys. It runs last in initialize,
     * after the components have been placed.
     */
    private void setLabelTexts() {
        usernameLabel.setText(new StringResource(context, resourceKeys[21]).toString());
        loginLabel.setText(new StringResource(context, resourceKeys[40]).toString());
        ownerCheck.setText(new StringResource(context, resourceKeys[18]).toString());
        expirationCheck.setText(new StringResource(context, resourceKeys[25]).toString());
        groupsLabel.setText(new StringResource(context, resourceKeys[10]).toString());
        bindedKeysLabel.setText(new StringResource(context, resourceKeys[14]).toString());
        loginRedirectionLabel.setText(new StringResource(context, resourceKeys[9]).toString());
        enabledCheck.setText(new StringResource(context, resourceKeys[8]).toString());
        securedCheck.setText(new StringResource(context, resourceKeys[38]).toString());
        passwordChangingCheck.setText(new StringResource(context, resourceKeys[37]).toString());
        emailTransferCheck.setText(new StringResource(context, resourceKeys[26]).toString());
        phoneAuthCheck.setText(new StringResource(context, resourceKeys[17]).toString());
        ignorePasswordAgingCheck.setText(new StringResource(context, resourceKeys[32]).toString());
        emailAddressLabel.setText(new StringResource(context, resourceKeys[39]).toString());
        companyLabel.setText(new StringResource(context, resourceKeys[35]).toString());
        phoneLabel.setText(new StringResource(context, resourceKeys[19]).toString());
        phoneSeparatorLabel.setText(new StringResource(context, resourceKeys[47]).toString());
        uploadsQuotaCheck.setText(new StringResource(context, resourceKeys[30]).toString());
        // Keys 13 and 29 serve all three reset rows, so uploads, downloads and transfers share the
        // same reset caption and unit text.
        uploadsResetLabel.setText(new StringResource(context, resourceKeys[13]).toString());
        uploadsResetUnitLabel.setText(new StringResource(context, resourceKeys[29]).toString());
        downloadsQuotaCheck.setText(new StringResource(context, resourceKeys[16]).toString());
        downloadsResetLabel.setText(new StringResource(context, resourceKeys[13]).toString());
        downloadsResetUnitLabel.setText(new StringResource(context, resourceKeys[29]).toString());
        transfersQuotaCheck.setText(new StringResource(context, resourceKeys[41]).toString());
        transfersResetLabel.setText(new StringResource(context, resourceKeys[13]).toString());
        transfersResetUnitLabel.setText(new StringResource(context, resourceKeys[29]).toString());
        uploadsQuotaLabel.setText(new StringResource(context, resourceKeys[36]).toString());
        downloadsQuotaLabel.setText(new StringResource(context, resourceKeys[22]).toString());
        transfersQuotaLabel.setText(new StringResource(context, resourceKeys[7]).toString());
        maxUploadsCheck.setText(new StringResource(context, resourceKeys[44]).toString());
        maxDownloadsCheck.setText(new StringResource(context, resourceKeys[20]).toString());
        administrationCheck.setText(new StringResource(context, resourceKeys[42]).toString());
        manageNonOwnedCheck.setText(new StringResource(context, resourceKeys[46]).toString());
        maxOwnedCheck.setText(new StringResource(context, resourceKeys[31]).toString());
        groupAssignmentCheck.setText(new StringResource(context, resourceKeys[45]).toString());
        resourceMappingCheck.setText(new StringResource(context, resourceKeys[6]).toString());
        restrictDirCheck.setText(new StringResource(context, resourceKeys[33]).toString());
        shareQuotasCheck.setText(new StringResource(context, resourceKeys[34]).toString());
        adminPhoneAuthCheck.setText(new StringResource(context, resourceKeys[27]).toString());
        urlBrandingCheck.setText(new StringResource(context, resourceKeys[15]).toString());
        maxUrlBrandingsCheck.setText(new StringResource(context, resourceKeys[24]).toString());
        dropZoneCheck.setText(new StringResource(context, resourceKeys[23]).toString());
        maxDropZonesCheck.setText(new StringResource(context, resourceKeys[43]).toString());
        publicContactCheck.setText(new StringResource(context, resourceKeys[28]).toString());
        pgpKeyAssignmentCheck.setText(new StringResource(context, resourceKeys[12]).toString());

        // Shows this page's title from toString along with the message of resource 11 in the
        // inherited banner.
        banner.showMessage(toString(), new StringResource(context, resourceKeys[11]).toString());
    }

    /**
     * The chooser is limited to directories, so the path that FileChooserAction puts into
     * restrictDirField always names a directory.
     */
    private JFileChooser createFileChooser() {
        JFileChooser result = new JFileChooser();
        result.setDialogTitle(new StringResource(context, resourceKeys[60]).toString());
        result.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return result;
    }

    /**
     * Order matters: layoutTabs builds the panels and registers their controllers first, the login
     * field is then made read-only, clipboard menus are bound, and the captions are set.
     */
    private void initialize() {
        layoutTabs();
        disableLoginField();
        bindClipboardMenus();
        setLabelTexts();
    }

    /**
     * Apart from clipboard menus, this also pairs each per-session limit check with its spinner
     * through Enabler.bind.
     */
    private void bindClipboardMenus() {
        Enabler.bind(maxUploadsCheck, maxUploadsSpinner);
        Enabler.bind(maxDownloadsCheck, maxDownloadsSpinner);

        // Attaches the shared clipboard context menu to each editable text field, including
        // restrictDirField.
        Registry.getClipboardMenuController().bind(usernameField);
        Registry.getClipboardMenuController().bind(loginField);
        Registry.getClipboardMenuController().bind(emailAddressField);
        Registry.getClipboardMenuController().bind(companyField);
        Registry.getClipboardMenuController().bind(phoneCodeField);
        Registry.getClipboardMenuController().bind(phoneNumberField);
        Registry.getClipboardMenuController().bind(phoneExtensionField);
        Registry.getClipboardMenuController().bind(restrictDirField);
    }

    /**
     * The login is shown but cannot be edited. toAccount never reads it, so the base account's
     * login is kept.
     */
    private void disableLoginField() {
        loginField.setEditable(false);
    }

    /**
     * The content panel gets a BorderLayout and holds only the tabbed pane, placed with the
     * constraint string of resource 3.
     */
    private void layoutTabs() {
        contentPanel.setLayout(new BorderLayout());

        // Tab order here fixes the tab indexes: general 0, resources 1, quota 2, IP access 3,
        // administration 4.
        tabbedPane.addTab(new StringResource(context, resourceKeys[1]).toString(), createGeneralPanel());
        tabbedPane.addTab(new StringResource(context, resourceKeys[5]).toString(), resourcesModel.getComponent());
        tabbedPane.addTab(new StringResource(context, resourceKeys[0]).toString(), createQuotaPanel());
        tabbedPane.addTab(new StringResource(context, resourceKeys[2]).toString(),
                accessController.getPanel());
        tabbedPane.addTab(new StringResource(context, resourceKeys[4]).toString(), createAdministrationPanel());
        contentPanel.add(tabbedPane, resourceKeys[3]);

        contentPanel.setBorder(UITools.createRecommendedBorder());
    }

    /**
     * Builds the scrollable general tab. The expiration controller is registered here, so it only
     * exists once layoutTabs has run.
     */
    private JPanel createGeneralPanel() {
        new EnablingController(expirationCheck, expirationSpinner);

        // MigLayout gets its layout, column and row constraints from resources 56, 57 and 55. The
        // per-component constraints that follow also come from the key array.
        JPanel panel = new JPanel(
                new MigLayout(resourceKeys[56], resourceKeys[57],
                        resourceKeys[55]));
        panel.add(usernameLabel, resourceKeys[53]);
        panel.add(usernameField, resourceKeys[48]);
        panel.add(loginLabel, resourceKeys[53]);
        panel.add(loginField, resourceKeys[52]);
        // The reset-password action is placed as a button beside the read-only login field.
        panel.add(new JButton(passwordField), resourceKeys[54]);
        panel.add(emailAddressLabel, resourceKeys[53]);
        panel.add(emailAddressField, resourceKeys[48]);
        panel.add(companyLabel, resourceKeys[53]);
        panel.add(companyField, resourceKeys[48]);
        panel.add(phoneLabel, resourceKeys[53]);
        // The phone row places code, number, separator and extension in sequence. Only the
        // extension carries the constraint of resource 54.
        panel.add(phoneCodeField, resourceKeys[50]);
        panel.add(phoneNumberField);
        panel.add(phoneSeparatorLabel);
        panel.add(phoneExtensionField, resourceKeys[54]);
        panel.add(bindedKeysLabel, resourceKeys[49]);
        // Both list boxes are wrapped in scroll panes, so long group or key lists scroll instead
        // of stretching the form.
        panel.add(new JScrollPane(bindedKeysList), resourceKeys[51]);
        panel.add(loginRedirectionLabel, resourceKeys[53]);
        panel.add(loginRedirectionCombo, resourceKeys[54]);
        panel.add(ownerCheck);
        panel.add(ownerCombo, resourceKeys[54]);
        panel.add(groupsLabel, resourceKeys[49]);
        panel.add(new JScrollPane(groupsList), resourceKeys[51]);
        panel.add(expirationCheck);
        panel.add(expirationSpinner, resourceKeys[54]);
        panel.add(enabledCheck, resourceKeys[48]);
        panel.add(securedCheck, resourceKeys[48]);
        panel.add(phoneAuthCheck, resourceKeys[48]);
        panel.add(passwordChangingCheck, resourceKeys[48]);
        panel.add(emailTransferCheck, resourceKeys[48]);
        panel.add(ignorePasswordAgingCheck, resourceKeys[48]);

        panel.setBorder(UITools.createRecommendedBorder());

        JPanel mainPanel = new JPanel(new BorderLayout());
        // The general form is scrollable inside a bordered wrapper, so every field stays reachable
        // in a small window.
        mainPanel.add(new JScrollPane(panel), resourceKeys[3]);
        mainPanel.setBorder(UITools.createRecommendedBorder());

        return mainPanel;
    }

    /**
     * Lays out the quota tab: first the read-only usage lines, then an amount, reset label, reset
     * spinner and unit for each quota type, then the per-session limits.
     */
    private JPanel createQuotaPanel() {
        JPanel panel = new JPanel(
                new MigLayout(resourceKeys[56], resourceKeys[63],
                        resourceKeys[55]));
        panel.add(uploadsQuotaLabel);
        panel.add(uploadsQuotaField, resourceKeys[54]);
        panel.add(downloadsQuotaLabel);
        panel.add(downloadsQuotaField, resourceKeys[54]);
        panel.add(transfersQuotaLabel);
        panel.add(transfersQuotaField, resourceKeys[54]);

        panel.add(uploadsQuotaCheck);
        panel.add(uploadsQuotaSpinner, resourceKeys[50]);
        panel.add(uploadsResetLabel);
        panel.add(uploadsResetSpinner);
        panel.add(uploadsResetUnitLabel, resourceKeys[54]);
        panel.add(downloadsQuotaCheck);
        panel.add(downloadsQuotaSpinner, resourceKeys[50]);
        panel.add(downloadsResetLabel);
        panel.add(downloadsResetSpinner);
        panel.add(downloadsResetUnitLabel, resourceKeys[54]);
        panel.add(transfersQuotaCheck);
        panel.add(transfersQuotaSpinner, resourceKeys[50]);
        panel.add(transfersResetLabel);
        panel.add(transfersResetSpinner);
        panel.add(transfersResetUnitLabel, resourceKeys[54]);
        panel.add(maxUploadsCheck);
        panel.add(maxUploadsSpinner, resourceKeys[54]);
        panel.add(maxDownloadsCheck);
        panel.add(maxDownloadsSpinner, resourceKeys[54]);

        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    /**
     * Builds the administration tab. Each optional cap gets its own controller, then one
     * controller ties all fourteen administration checks to the master administration check.
     */
    private JPanel createAdministrationPanel() {
        new EnablingController(maxOwnedCheck, maxOwnedSpinner);
        // The restricted-directory check governs both the path field and the Browse button.
        new EnablingController(restrictDirCheck, restrictDirField, browseButton);
        new EnablingController(maxUrlBrandingsCheck, maxUrlBrandingsSpinner);
        new EnablingController(maxDropZonesCheck, maxDropZonesSpinner);

        new EnablingController(
                administrationCheck,
                manageNonOwnedCheck,
                maxOwnedCheck,
                groupAssignmentCheck,
                resourceMappingCheck,
                restrictDirCheck,
                shareQuotasCheck,
                adminPhoneAuthCheck,
                urlBrandingCheck,
                maxUrlBrandingsCheck,
                dropZoneCheck,
                maxDropZonesCheck,
                publicContactCheck,
                pgpKeyAssignmentCheck
        );

        // The item listener is registered before populateFields runs, so ticking administration
        // for an account that already has rights reaches it during construction.
        administrationCheck.addItemListener(new TemplateStateListener(this));

        JPanel panel = new JPanel(
                new MigLayout(resourceKeys[68], resourceKeys[69],
                        resourceKeys[66]));
        panel.add(administrationCheck, resourceKeys[65]);
        panel.add(manageNonOwnedCheck);
        panel.add(maxOwnedCheck, resourceKeys[67]);
        panel.add(maxOwnedSpinner);
        panel.add(groupAssignmentCheck);
        panel.add(resourceMappingCheck);
        panel.add(restrictDirCheck, resourceKeys[64]);
        panel.add(restrictDirField, resourceKeys[71]);
        panel.add(browseButton, resourceKeys[70]);
        panel.add(shareQuotasCheck);
        panel.add(adminPhoneAuthCheck);
        panel.add(urlBrandingCheck);
        panel.add(maxUrlBrandingsCheck, resourceKeys[67]);
        // The two limit spinners start disabled. populateFields sets only their values, and the
        // update methods below re-sync their enabled state with the check boxes.
        maxUrlBrandingsSpinner.setEnabled(false);
        panel.add(maxUrlBrandingsSpinner, resourceKeys[70]);
        panel.add(dropZoneCheck);
        panel.add(maxDropZonesCheck, resourceKeys[67]);
        maxDropZonesSpinner.setEnabled(false);
        panel.add(maxDropZonesSpinner, resourceKeys[70]);
        panel.add(publicContactCheck);
        panel.add(pgpKeyAssignmentCheck);

        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    /**
     * Copies the account into the controls, mirroring toAccount. Each optional value sets its
     * check box from whether it is non-null and falls back to a default spinner value.
     */
    private void populateFields(String[] groups) {
        usernameField.setText(account.getUsername());
        loginField.setText(account.getLogin());
        // The owner is preselected only when it is a valid string and the combo has entries. With
        // no owners, the check stays clear, which matches the disabled state set in the
        // constructor.
        if (StringTools.isValidString(account.getOwner()) && ownerCombo.getItemCount() > 0) {
            ownerCheck.setSelected(true);
            ownerCombo.setSelectedItem(account.getOwner());
        } else {
            ownerCheck.setSelected(false);
        }

        if (account.getExpirationDate() != null) {
            expirationCheck.setSelected(true);
            expirationSpinner.setValue(account.getExpirationDate());
        } else {
            expirationCheck.setSelected(false);
        }

        // Marks the account's groups in the list. Groups that are not in the list of choices
        // cannot be shown there.
        groupsList.setSelected(Algorithms.toArray(account.getGroups(), String.class));

        // A null key array leaves every key unselected.
        if (account.getBindedKeys() != null) {
            bindedKeysList.setSelected(account.getBindedKeys());
        }

        // Chooses the combo entry whose redirection has the same class as the account's.
        loginRedirectionCombo.setSelectedItem(redirectionName(account.getLoginRedirection()));

        enabledCheck.setSelected(account.isEnabled());
        securedCheck.setSelected(account.isSecured());
        passwordChangingCheck.setSelected(account.getPasswordChangingAllowed());
        emailTransferCheck.setSelected(account.isEmailFileTransferAllowed());
        phoneAuthCheck.setSelected(account.isUsePhoneAuthentication());
        ignorePasswordAgingCheck.setSelected(account.isIgnorePasswordAgingRules());
        emailAddressField.setText(account.getEmailAddress());
        // Missing company or phone parts are shown as empty fields, which toAccount turns back
        // into null.
        companyField.setText((account.getCompany() != null) ? account.getCompany().getName() : "");
        phoneCodeField.setText((account.getPhone() != null) ? account.getPhone().getCode() : "");
        phoneNumberField.setText((account.getPhone() != null) ? account.getPhone().getNumber() : "");
        phoneExtensionField.setText((account.getPhone() != null) ? account.getPhone().getExtension() : "");

        // Bytes and milliseconds are converted back with integer division, which drops any
        // fraction. For example, 5,242,880 bytes shows as 5 and 604,800,000 ms as 7, while 1.5 MB
        // would show as 1. Without a quota, the spinners default to 1000 and 1.
        uploadsQuotaCheck.setSelected(account.getUploadsQuota() != null);
        uploadsQuotaSpinner.setLongValue((account.getUploadsQuota() != null) ?
                (account.getUploadsQuota().getBytes() / MEGABYTE) : 1000);
        uploadsResetSpinner.setLongValue((account.getUploadsQuota() != null) ?
                (account.getUploadsQuota().getResetPeriod() / (24 * 60 * 60 * 1000)) : 1);
        downloadsQuotaCheck.setSelected(account.getDownloadsQuota() != null);
        downloadsQuotaSpinner.setLongValue((account.getDownloadsQuota() != null) ?
                (account.getDownloadsQuota().getBytes() / MEGABYTE) : 1000);
        downloadsResetSpinner.setLongValue((account.getDownloadsQuota() != null) ?
                (account.getDownloadsQuota().getResetPeriod() / (24 * 60 * 60 * 1000)) : 1);
        transfersQuotaCheck.setSelected(account.getTransfersQuota() != null);
        transfersQuotaSpinner.setLongValue((account.getTransfersQuota() != null) ?
                (account.getTransfersQuota().getBytes() / MEGABYTE) : 1000);
        transfersResetSpinner.setLongValue((account.getTransfersQuota() != null) ?
                (account.getTransfersQuota().getResetPeriod() / (24 * 60 * 60 * 1000)) : 1);

        // A per-session limit that is present sets its check box and spinner. When absent, the
        // spinner falls back to 1 while the check stays clear.
        maxUploadsCheck.setSelected(account.getMaxUploadsPerSession() != null);
        maxUploadsSpinner.setIntValue((account.getMaxUploadsPerSession() != null) ?
                account.getMaxUploadsPerSession() : 1);
        maxDownloadsCheck.setSelected(account.getMaxDownloadsPerSession() != null);
        maxDownloadsSpinner.setIntValue((account.getMaxDownloadsPerSession() != null) ?
                account.getMaxDownloadsPerSession() : 1);

        // Sub-settings are filled only when administration rights exist. Otherwise the checks keep
        // their initial state and only the master check is cleared.
        DomainAdministration administration = account.getAdministration();
        if (administration != null) {
            administrationCheck.setSelected(true);
            manageNonOwnedCheck.setSelected(administration.isManageNonOwned());
            // A null maximum owned count means no cap, so the check is cleared and the spinner
            // keeps its current value.
            if (administration.getMaxOwnedCount() != null) {
                maxOwnedCheck.setSelected(true);
                maxOwnedSpinner.setIntValue(administration.getMaxOwnedCount());
            } else {
                maxOwnedCheck.setSelected(false);
            }
            groupAssignmentCheck.setSelected(administration.isAllowGroupAssignment());
            resourceMappingCheck.setSelected(administration.isAllowResourceMapping());
            // A null restricted directory leaves the field as it was. autofillRestrictDir depends
            // on an empty field to know it may fill it.
            if (administration.getRestrictDir() != null) {
                restrictDirCheck.setSelected(true);
                restrictDirField.setText(administration.getRestrictDir());
            } else {
                restrictDirCheck.setSelected(false);
            }
            shareQuotasCheck.setSelected(administration.isShareQuotas());
            adminPhoneAuthCheck.setSelected(administration.isAllowSetPhoneAuth());
            urlBrandingCheck.setSelected(administration.isAllowUrlBranding());
            // Limit checks mirror whether a cap exists. The spinners default to 1 when none does.
            maxUrlBrandingsCheck.setSelected(administration.getMaxUrlBrandings() != null);
            maxUrlBrandingsSpinner.setIntValue((administration.getMaxUrlBrandings() != null) ?
                    administration.getMaxUrlBrandings() : 1);
            dropZoneCheck.setSelected(administration.isAllowDropZone());
            maxDropZonesCheck.setSelected(administration.getMaxDropZones() != null);
            maxDropZonesSpinner.setIntValue((administration.getMaxDropZones() != null) ?
                    administration.getMaxDropZones() : 1);
            publicContactCheck.setSelected(administration.isAllowManagePublicContact());
            pgpKeyAssignmentCheck.setSelected(administration.isAllowSystemPgpKeyAssignment());
        } else {
            administrationCheck.setSelected(false);
        }

        // Replaces the null verifier shown during construction with the account's own IP access
        // rules.
        ipAccessPanel.present(account.getIpAccessVerifier());
    }

    /**
     * Returns the first map key whose instance has exactly the same runtime class as the given
     * redirection, or null if none does. The argument must be non-null because its getClass is
     * called.
     */
    private String redirectionName(LoginRedirection loginRedirection) {
        for (String loginRedirectionName : loginRedirections.keySet()) {
            // Compares classes with ==, so a subclass instance does not match its parent's entry.
            if (loginRedirections.get(loginRedirectionName).getClass() == loginRedirection.getClass()) {
                return loginRedirectionName;
            }
        }
        return null;
    }

    /**
     * Linear search for the first group with exactly this name. Returns null when the name is
     * absent or the array is empty.
     */
    private Object findGroup(String groupName, Group[] groups) {
        for (Group group : groups) {
            if (group.getName().equals(groupName)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Copies each element with a String cast. Any element that is not a String throws
     * ClassCastException.
     */
    private String[] toStringArray(Object[] values) {
        String[] result = new String[values.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) values[i];
        }
        return result;
    }

    /**
     * Package-private, so other classes in this package can call it. It fills the restricted
     * directory only while the field is empty, which never overwrites a path the user typed or one
     * loaded from the account.
     */
    final void autofillRestrictDir() {
        if (restrictDirField.getText().length() == 0) {
            // Reads the resources of the account given to the constructor, not the current edits
            // in the resources tab.
            String homeDir = findHomeDirectory(account);
            if (homeDir != null) {
                // The check is ticked only when a home directory was found, so the field and its
                // Browse button get enabled together with the new text.
                restrictDirCheck.setSelected(true);
                restrictDirField.setText(homeDir);
            }
        }
    }

    /**
     * Picks the real path of a local resource. The first local descriptor is the fallback, and one
     * whose virtual path equals the path separator is preferred. For example, with [remote "/",
     * local "/data", local "/"], "/data" is taken first and then replaced by the local "/", where
     * the loop stops.
     */
    private String findHomeDirectory(Account account) {
        VirtualLocalFileDescriptor result = null;

        List<VirtualFileDescriptor> resources = Arrays.asList(account.getResources());
        for (VirtualFileDescriptor vfd : resources) {
            if (vfd instanceof VirtualLocalFileDescriptor) {
                // Keeps only the first local descriptor as the fallback. Later non-root locals do
                // not replace it.
                if (result == null) {
                    result = (VirtualLocalFileDescriptor) vfd;
                }

                // A local descriptor at the virtual root wins at once, and the loop ends.
                if (VirtualPathTools.getSeparator().equals(vfd.getPath())) {
                    result = (VirtualLocalFileDescriptor) vfd;
                    break;
                }
            }
        }

        // With no local descriptors at all, null is returned, and autofillRestrictDir then leaves
        // the field untouched.
        return (result == null) ? null : result.getRealPath();
    }

    /**
     * Package-private sync of the URL-brandings spinner with its check box, needed because the
     * spinner was disabled explicitly at layout time.
     */
    final void updateUrlBrandingsSpinner() {
        maxUrlBrandingsSpinner.setEnabled(maxUrlBrandingsCheck.isSelected());
    }

    /**
     * The same sync for the drop-zones spinner.
     */
    final void updateDropZonesSpinner() {
        maxDropZonesSpinner.setEnabled(maxDropZonesCheck.isSelected());
    }

    /*-------------------------------------------------------------------------+
    | Static initializers                                                      |
    +-------------------------------------------------------------------------*/

    private static final String[] resourceKeys;

    // Resource keys are kept encoded and decoded when the class is loaded.
    static {
        // 73 slots cover indexes 0 to 72. Index 72, the page title used by toString, is the
        // highest index read anywhere in the class.
        String[] keys = new String[73];
        // datePattern is set before the keys, so it is ready for the expiration editor like
        // everything else in this block.
        datePattern = decodeString(prepareChars(""));
        keys[0] = decodeString(prepareChars(""));
        keys[1] = decodeString(prepareChars(""));
        keys[2] = decodeString(prepareChars(""));
        keys[3] = decodeString(prepareChars(""));
        keys[4] = decodeString(prepareChars(""));
        keys[5] = decodeString(prepareChars(""));
        keys[6] = decodeString(prepareChars(""));
        keys[7] = decodeString(prepareChars(""));
        keys[8] = decodeString(prepareChars(""));
        keys[9] = decodeString(prepareChars(""));
        keys[10] = decodeString(prepareChars(""));
        keys[11] = decodeString(prepareChars(""));
        keys[12] = decodeString(prepareChars(""));
        keys[13] = decodeString(prepareChars(""));
        keys[14] = decodeString(prepareChars(""));
        keys[15] = decodeString(prepareChars(""));
        keys[16] = decodeString(prepareChars(""));
        keys[17] = decodeString(prepareChars(""));
        keys[18] = decodeString(prepareChars(""));
        keys[19] = decodeString(prepareChars(""));
        keys[20] = decodeString(prepareChars(""));
        keys[21] = decodeString(prepareChars(""));
        keys[22] = decodeString(prepareChars(""));
        keys[23] = decodeString(prepareChars(""));
        keys[24] = decodeString(prepareChars(""));
        keys[25] = decodeString(prepareChars(""));
        keys[26] = decodeString(prepareChars(""));
        keys[27] = decodeString(prepareChars(""));
        keys[28] = decodeString(prepareChars(""));
        keys[29] = decodeString(prepareChars(""));
        keys[30] = decodeString(prepareChars(""));
        keys[31] = decodeString(prepareChars(""));
        keys[32] = decodeString(prepareChars(""));
        keys[33] = decodeString(prepareChars(""));
        keys[34] = decodeString(prepareChars(""));
        keys[35] = decodeString(prepareChars(""));
        keys[36] = decodeString(prepareChars(""));
        keys[37] = decodeString(prepareChars(""));
        keys[38] = decodeString(prepareChars(""));
        keys[39] = decodeString(prepareChars(""));
        keys[40] = decodeString(prepareChars(""));
        keys[41] = decodeString(prepareChars(""));
        keys[42] = decodeString(prepareChars(""));
        keys[43] = decodeString(prepareChars(""));
        keys[44] = decodeString(prepareChars(""));
        keys[45] = decodeString(prepareChars(""));
        keys[46] = decodeString(prepareChars(""));
        keys[47] = decodeString(prepareChars(""));
        keys[48] = decodeString(prepareChars(""));
        keys[49] = decodeString(prepareChars(""));
        keys[50] = decodeString(prepareChars(""));
        keys[51] = decodeString(prepareChars(""));
        keys[52] = decodeString(prepareChars(""));
        keys[53] = decodeString(prepareChars(""));
        keys[54] = decodeString(prepareChars(""));
        keys[55] = decodeString(prepareChars(""));
        keys[56] = decodeString(prepareChars(""));
        keys[57] = decodeString(prepareChars(""));
        keys[58] = decodeString(prepareChars(""));
        keys[59] = decodeString(prepareChars(""));
        keys[60] = decodeString(prepareChars(""));
        keys[61] = decodeString(prepareChars(""));
        keys[62] = decodeString(prepareChars(""));
        keys[63] = decodeString(prepareChars(""));
        keys[64] = decodeString(prepareChars(""));
        keys[65] = decodeString(prepareChars(""));
        keys[66] = decodeString(prepareChars(""));
        keys[67] = decodeString(prepareChars(""));
        keys[68] = decodeString(prepareChars(""));
        keys[69] = decodeString(prepareChars(""));
        keys[70] = decodeString(prepareChars(""));
        keys[71] = decodeString(prepareChars(""));
        keys[72] = decodeString(prepareChars(""));
        // The array is published only after all 73 slots are filled.
        resourceKeys = keys;
        // Two redirection kinds are offered. Their decoded names become the combo entries, and
        // their instances are the values toAccount stores.
        loginRedirections = CollectionTools.map(
                Pair.pair(decodeString(prepareChars("")), new DirectoryRedirection()),
                Pair.pair(decodeString(prepareChars("")), new ManagementRedirection())
        );
    }

    /**
     * A single-character input gets its one char XORed with 9 before decodeString runs. Inputs of
     * any other length are returned as their char array unchanged.
     */
    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 9;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its index modulo 5, then returns the result as
     * a String.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The keys repeat every five positions. For example, index 7 uses the key for 7 % 5 =
            // 2, which is 11.
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 9;
                    break;
            }
            // XOR with the same key is its own inverse, so applying the same cycle twice restores
            // the input.
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the canonical pooled instance, so equal keys decoded here share one
        // String object.
        return new String(chars).intern();
    }
}
