/*
 * A modal Swing dialog that edits an AccountTemplate across six tabs: name, account details,
 * resources, quotas, IP access and domain administration. The constructors create every widget,
 * build the layout through initialize, and then copy a template into the widgets with populate.
 * buildTemplate reads those widgets back into a new AccountTemplate, so the widgets are the only
 * state carried between the two calls. Quotas appear as megabytes and days in the spinners and are
 * stored as bytes and milliseconds. The on* handlers set the confirmed flag and hide the dialog,
 * which hands control back to the code that showed it; a variable chooser can insert
 * pattern-wrapped variables into the text component that last lost focus.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.FileChooserAction;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.subsystems.TextReplacements;
import com.elrorio.inet.mft.subsystems.gui.NoOpStringCallback;
import com.elrorio.inet.mft.subsystems.gui.StringCallback;
import com.elrorio.inet.mft.subsystems.gui.TextComponentInserter;
import com.elrorio.inet.mft.subsystems.gui.parts.access.IPAccessPresenter;
import com.elrorio.inet.mft.subsystems.gui.parts.access.IPMaskListPanel;
import com.elrorio.inet.mft.subsystems.gui.parts.access.MaskEditDialog;
import com.elrorio.inet.mft.subsystems.gui.parts.access.MaskMessageDialogs;
import com.elrorio.inet.mft.subsystems.gui.variable.ChooserOwner;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableChangeListener;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableChooser;
import com.elrorio.inet.mft.subsystems.gui.vfs.EntryListPanel;
import com.elrorio.inet.mft.subsystems.gui.vfs.ResourcePanel;
import com.elrorio.inet.vfs.AccountTemplate;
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
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.StringTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.IntegerSpinner;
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
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

/**
 * Implements VariableChangeListener so that the VariableChooser opened by showHelp can report its
 * result through onVariableSelected and onVariableCancelled.
 */
final class AccountTemplateDialog extends JDialog implements VariableChangeListener {

  /**
   * Fixed window size. configureWindow applies it before centering, so the centering uses this
   * final size.
   */
  private static final Dimension DIALOG_SIZE = new Dimension(550, 600);

  /**
   * Pattern handed to JSpinner.DateEditor to format the expiration spinner. Like every text
   * constant here, it is produced once at class load by toDecodedString.
   */
  static final private String dateFormat = toDecodedString(toDecodedChars("")); //$NON-NLS-1$

  /**
   * Converts between the megabyte values shown in the quota spinners and the byte counts held by
   * Quota: 1,048,576 bytes per megabyte.
   */
  static final private int BYTES_PER_MB = 1024 * 1024;
  /**
   * Maps each label shown in redirectionCombo to one LoginRedirection instance. The map is static,
   * so every dialog shares these instances. buildTemplate looks an instance up by the selected
   * label, and findRedirectionKey maps a template's redirection back to a label by its class.
   */
  private static final Map<String, LoginRedirection> redirections = CollectionTools.map(
          Pair.pair(
                  toDecodedString(toDecodedChars("")), //$NON-NLS-1$
                  new DirectoryRedirection()),
          Pair.pair(
                  toDecodedString(toDecodedChars("")), //$NON-NLS-1$
                  new ManagementRedirection()));

  /**
   * Passed to every StringResource lookup and to the Notification that validateInput shows.
   */
  private final EventContext eventContext;
  /**
   * Kept so that populate can turn a template's group name back into the Group object the combo
   * box holds.
   */
  private final Group[] groups;
  private final JLabel headerLabel;
  private final JLabel nameLabel;
  private final JTextField nameField;
  private final JLabel usernameLabel;
  private final JTextField usernameField;
  private final JCheckBox ownerCheckBox;
  private final JComboBox ownerCombo;
  private final JCheckBox expirationCheckBox;
  private final JSpinner expirationSpinner;
  private final JCheckBox groupCheckBox;
  private final JComboBox groupCombo;
  private final JLabel groupLabel;
  private final SelectableList bindingList;
  private final JLabel keysLabel;
  private final JComboBox redirectionCombo;
  private final JCheckBox enabledCheckBox;
  private final JCheckBox securedCheckBox;
  private final JCheckBox passwordChangeCheckBox;
  private final JCheckBox emailTransferCheckBox;
  private final JCheckBox phoneAuthCheckBox;
  private final JCheckBox agingCheckBox;
  private final JLabel emailLabel;
  private final JTextField emailField;
  private final JLabel companyLabel;
  private final JTextField companyField;
  private final JLabel phoneLabel;
  private final JTextField phoneCodeField, phoneNumberField;
  private final JLabel phoneExtLabel;
  private final JTextField phoneExtField;
  private final EntryListPanel resourceModel;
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
  private final JCheckBox maxUploadsCheckBox;
  private final IntegerSpinner maxUploadsSpinner;
  private final JCheckBox maxDownloadsCheckBox;
  private final IntegerSpinner maxDownloadsSpinner;
  private final JCheckBox adminCheckBox;
  private final JCheckBox manageNonOwnedCheckBox;
  private final JCheckBox maxOwnedCheckBox;
  private final IntegerSpinner maxOwnedSpinner;
  private final JCheckBox groupAssignmentCheckBox;
  private final JCheckBox resourceMappingCheckBox;
  private final JCheckBox restrictDirCheckBox;
  private final JTextField restrictDirField;
  private final JCheckBox shareQuotasCheckBox;
  private final JCheckBox phoneAuthAllowedCheckBox;
  private final JCheckBox urlBrandingCheckBox;
  private final JCheckBox maxUrlBrandingCheckBox;
  private final IntegerSpinner maxUrlBrandingSpinner;
  private final JCheckBox dropZoneCheckBox;
  private final JCheckBox maxDropZoneCheckBox;
  private final IntegerSpinner maxDropZoneSpinner;
  private final JCheckBox publicContactCheckBox;
  private final JCheckBox pgpKeyCheckBox;
  private final JButton browseButton;
  private final JTabbedPane tabbedPane;
  private final JButton okButton;
  private final JButton applyButton;
  private final JButton cancelButton;
  /**
   * Opened by showHelp. It calls back into this dialog through the VariableChangeListener methods.
   */
  private final VariableChooser variableManager;
  /**
   * The IP access tab. Its contents are read and written through ipAccessController, not directly.
   */
  private final IPMaskListPanel accessPanel;
  private final IPAccessPresenter ipAccessController;
  /**
   * Set to true only by onClose and reset to false by onApply. It starts false, so a dialog that
   * was never closed through onClose reports false from isConfirmed.
   */
  private boolean confirmed;
  /**
   * Receives the wrapped variable chosen in the variable chooser. It starts as a no-op and
   * updateFocusTarget replaces it with an inserter for the last text component that lost focus.
   */
  private StringCallback focusHandler;

  /**
   * Creates a dialog for a new template. It builds all widgets, lays them out and fills them from
   * the default template. owners and groups fill the two combo boxes; bindings become the
   * selectable list; resources and profileName go to the resource panel.
   */
  public AccountTemplateDialog(EventContext eventContext, String profileName, String[] owners, Group[] groups, String[] bindings, String[] resources) throws Throwable {
    super(Registry.getFrame());

    this.eventContext = eventContext;
    this.groups = groups;
    this.headerLabel = new JLabel();
    this.nameLabel = new JLabel();
    this.nameField = new JTextField();
    this.usernameLabel = new JLabel();
    this.usernameField = new JTextField();
    this.ownerCheckBox = new JCheckBox();
    this.ownerCombo = new JComboBox(owners);
    // The controller instance is not stored. It is created only for its effect on the checkbox and
    // combo box it is given.
    new EnablingController(ownerCheckBox, new JComponent[]{ownerCombo});

    // With no owners to choose from, the owner checkbox is cleared and both controls are disabled.
    // buildTemplate then records an empty owner.
    if (owners.length == 0) {
      ownerCheckBox.setSelected(false);
      ownerCheckBox.setEnabled(false);
      ownerCombo.setEnabled(false);
    }

    this.expirationCheckBox = new JCheckBox();
    // The spinner starts at the current time, has no lower or upper bound and steps one calendar
    // day per click.
    this.expirationSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
    this.expirationSpinner.setEditor(new JSpinner.DateEditor(expirationSpinner, dateFormat));

    this.groupCheckBox = new JCheckBox();
    this.groupCombo = new JComboBox(groups);

    // Same handling as for owners: with an empty group list, the group controls are cleared and
    // disabled, and buildTemplate records a null group name.
    if (groups.length == 0) {
      groupCheckBox.setSelected(false);
      groupCheckBox.setEnabled(false);
      groupCombo.setEnabled(false);
    }

    this.groupLabel = new JLabel();
    // The second argument is false. bindings supplies the items, and populate later marks which of
    // them are selected.
    this.bindingList = new SelectableList<>(bindings, false);
    new SelectableListListener(bindingList);

    this.keysLabel = new JLabel();
    // The combo box items are the label keys of the static redirections map. buildTemplate needs
    // the selected item to be one of those keys for the lookup to succeed.
    this.redirectionCombo = new JComboBox(Algorithms.toArray(redirections.keySet(), String.class));
    this.enabledCheckBox = new JCheckBox();
    this.securedCheckBox = new JCheckBox();
    this.passwordChangeCheckBox = new JCheckBox();
    this.emailTransferCheckBox = new JCheckBox();
    this.phoneAuthCheckBox = new JCheckBox();
    this.agingCheckBox = new JCheckBox();
    this.emailLabel = new JLabel();
    this.emailField = new JTextField();
    this.companyLabel = new JLabel();
    this.companyField = new JTextField();
    this.phoneLabel = new JLabel();
    this.phoneCodeField = new JTextField(4);
    this.phoneNumberField = new JTextField(11);
    this.phoneExtLabel = new JLabel();
    this.phoneExtField = new JTextField(7);
    this.resourceModel = new EntryListPanel();
    this.resourcePanel = ResourcePanel.create(Registry.getFrame(), resourceModel);
    // Opens the resource panel for the given profile with no descriptors yet. populate later calls
    // setDescriptors with the template's resources.
    resourcePanel.open(profileName, new VirtualFileDescriptor[0], resources);
    this.tabbedPane = new JTabbedPane();
    this.uploadsQuotaCheckBox = new JCheckBox();
    this.uploadsQuotaSpinner = new IntegerSpinner(0L, 1000L * 1000L, 10L, 1000L);
    this.uploadsQuotaLabel = new JLabel();
    this.uploadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
    this.uploadsPeriodLabel = new JLabel();
    // This controller is created before the server check below, so the explicit setEnabled(false)
    // calls run after it is in place.
    new EnablingController(uploadsQuotaCheckBox, new JComponent[]{uploadsQuotaSpinner, uploadsPeriodSpinner});

    // When the server does not allow account quotas, the uploads checkbox and its two spinners are
    // disabled. The downloads and transfers rows below repeat the same check.
    if (!Registry.getServerParameters().isAccountQuotaAllowed()) {
      uploadsQuotaCheckBox.setEnabled(false);
      uploadsQuotaSpinner.setEnabled(false);
      uploadsPeriodSpinner.setEnabled(false);
    }

    this.downloadsQuotaCheckBox = new JCheckBox();
    this.downloadsQuotaSpinner = new IntegerSpinner(0L, 1000L * 1000L, 10L, 1000L);
    this.downloadsQuotaLabel = new JLabel();
    this.downloadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
    this.downloadsPeriodLabel = new JLabel();
    new EnablingController(downloadsQuotaCheckBox, new JComponent[]{downloadsQuotaSpinner, downloadsPeriodSpinner});

    if (!Registry.getServerParameters().isAccountQuotaAllowed()) {
      downloadsQuotaCheckBox.setEnabled(false);
      downloadsQuotaSpinner.setEnabled(false);
      downloadsPeriodSpinner.setEnabled(false);
    }

    this.transfersQuotaCheckBox = new JCheckBox();
    this.transfersQuotaSpinner = new IntegerSpinner(0L, 1000L * 1000L, 10L, 1000L);
    this.transfersQuotaLabel = new JLabel();
    this.transfersPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
    this.transfersPeriodLabel = new JLabel();
    new EnablingController(transfersQuotaCheckBox, new JComponent[]{transfersQuotaSpinner, transfersPeriodSpinner});

    if (!Registry.getServerParameters().isAccountQuotaAllowed()) {
      transfersQuotaCheckBox.setEnabled(false);
      transfersQuotaSpinner.setEnabled(false);
      transfersPeriodSpinner.setEnabled(false);
    }

    // Links the per-direction quota checkboxes (uploads, downloads) with the combined transfers
    // checkbox. The instance is not kept.
    new BoxController(new JCheckBox[]{uploadsQuotaCheckBox, downloadsQuotaCheckBox}, new JCheckBox[]{transfersQuotaCheckBox});
    this.maxUploadsCheckBox = new JCheckBox();
    this.maxUploadsSpinner = new IntegerSpinner(1L, 1000L, 1L);
    this.maxDownloadsCheckBox = new JCheckBox();
    this.maxDownloadsSpinner = new IntegerSpinner(1L, 1000L, 1L);
    this.adminCheckBox = new JCheckBox();
    this.manageNonOwnedCheckBox = new JCheckBox();
    this.maxOwnedCheckBox = new JCheckBox();
    this.maxOwnedSpinner = new IntegerSpinner(1L, 1000L, 1L);
    this.groupAssignmentCheckBox = new JCheckBox();
    this.resourceMappingCheckBox = new JCheckBox();
    this.restrictDirCheckBox = new JCheckBox();
    this.restrictDirField = new JTextField();
    // The browse button gets its caption from one resource string and its mnemonic from the first
    // character of another. Its action opens the directories-only chooser from createFileChooser
    // and is given restrictDirField as its target.
    this.browseButton = new JButton(new FileChooserAction(new StringResource(eventContext, strings[2]).toString(), new StringResource(eventContext, strings[1]).toString().charAt(0), createFileChooser(), restrictDirField));
    this.shareQuotasCheckBox = new JCheckBox();
    this.phoneAuthAllowedCheckBox = new JCheckBox();
    this.urlBrandingCheckBox = new JCheckBox();
    this.maxUrlBrandingCheckBox = new JCheckBox();
    this.maxUrlBrandingSpinner = new IntegerSpinner(1L, 10000L, 1L, 10L);
    this.dropZoneCheckBox = new JCheckBox();
    this.maxDropZoneCheckBox = new JCheckBox();
    this.maxDropZoneSpinner = new IntegerSpinner(1L, 1000L, 1L, 1L);
    this.publicContactCheckBox = new JCheckBox();
    this.pgpKeyCheckBox = new JCheckBox();
    this.okButton = new JButton();
    this.applyButton = new JButton();
    this.cancelButton = new JButton();
    // The chooser is owned by this dialog through ChooserOwner. showHelp is the only method here
    // that opens it.
    this.variableManager = new VariableChooser(new ChooserOwner(this));
    // Start with a no-op target, so that a variable chosen before any focus change is discarded.
    this.focusHandler = new NoOpStringCallback();
    this.accessPanel = new IPMaskListPanel();
    // The edit and message dialogs are parented to the access panel, so they appear over the IP
    // access tab.
    this.ipAccessController = new IPAccessPresenter(accessPanel, new MaskEditDialog(accessPanel.getPanel()), new MaskMessageDialogs(accessPanel.getPanel()));

    // Shows an empty verifier until populate presents the template's own verifier.
    ipAccessController.present(new IPAccessVerifier.NullVerifier());

    // The layout is built before any values are set. Controllers created while building the panels
    // therefore already exist when populate changes the checkboxes.
    initialize();
    // Seeds every widget from the default template. The name is then cleared, so a new template
    // starts unnamed and validateInput requires the user to enter one.
    populate(AccountTemplateServiceDescriptor.DEFAULT_TEMPLATE);
    nameField.setText("");
  }

  /**
   * Creates a dialog for editing an existing template. The delegated constructor first fills in
   * the defaults, then populate overwrites them with this template. The name field is made
   * read-only, so the template keeps the name it was loaded with.
   */
  public AccountTemplateDialog(EventContext eventContext, String profileName, String[] owners, Group[] groups, String[] bindings, String[] resources, AccountTemplate template) throws Throwable {
    this(eventContext, profileName, owners, groups, bindings, resources);
    populate(template);
    nameField.setEditable(false);
  }

  /**
   * Builds a new AccountTemplate from the current widget state and does not change the widgets.
   * Each optional value is stored only when its checkbox is selected; otherwise it is set to null
   * (or an empty owner), and the spinner contents are ignored.
   */
  public AccountTemplate buildTemplate() {
    AccountTemplate template = new AccountTemplate(nameField.getText(), resourcePanel.getDescriptors());
    template.setUsername(usernameField.getText());
    // The spinner's value is only read when the checkbox is selected, so a stale date is dropped
    // when the box is cleared.
    template.setExpirationDate(expirationCheckBox.isSelected() ? (Date) expirationSpinner.getValue() : null);
    // An unset owner is stored as an empty string, while an unset group below is stored as null.
    // populate checks for these two forms differently.
    template.setOwner(ownerCheckBox.isSelected() ? (String) ownerCombo.getSelectedItem() : "");

    // The item-count check means the cast and getName run only when the combo box actually has a
    // group to select.
    if (groupCheckBox.isSelected() && groupCombo.getItemCount() > 0) {
      template.setGroupName(((Group) groupCombo.getSelectedItem()).getName());
    } else {
      template.setGroupName(null);
    }

    // Every item in bindingList comes from the String[] bindings, which is why toStringArray can
    // cast each selected item to String.
    template.setBindedKeys(toStringArray(bindingList.getSelected()));
    template.setSecured(securedCheckBox.isSelected());
    template.setEnabled(enabledCheckBox.isSelected());
    template.setPasswordChangingAllowed(passwordChangeCheckBox.isSelected());
    template.setEmailFileTransferAllowed(emailTransferCheckBox.isSelected());
    template.setEmailAddress(emailField.getText());
    template.setUsePhoneAuthentication(phoneAuthCheckBox.isSelected());
    template.setIgnorePasswordAgingRules(agingCheckBox.isSelected());
    // A Company is created only for text that StringTools.isValidString accepts; otherwise the
    // company is null.
    template.setCompany(StringTools.isValidString(companyField.getText()) ? new Company(companyField.getText()) : null);

    // A phone number needs both a code and a number. The extension is passed as it stands, even
    // when it is blank.
    if (StringTools.isValidString(phoneCodeField.getText()) && StringTools.isValidString(phoneNumberField.getText())) {
      template.setPhone(new Phone(phoneCodeField.getText(), phoneNumberField.getText(), phoneExtField.getText()));
    } else {
      template.setPhone(null);
    }

    // Example: uploads 500 MB every 7 days becomes createQuota(500, 7), which is 524,288,000 bytes
    // and a reset period of 604,800,000 ms.
    template.setUploadsQuota(uploadsQuotaCheckBox.isSelected() ? createQuota(uploadsQuotaSpinner.getLongValue(), uploadsPeriodSpinner.getLongValue()) : null);
    template.setDownloadsQuota(downloadsQuotaCheckBox.isSelected() ? createQuota(downloadsQuotaSpinner.getLongValue(), downloadsPeriodSpinner.getLongValue()) : null);
    template.setTransfersQuota(transfersQuotaCheckBox.isSelected() ? createQuota(transfersQuotaSpinner.getLongValue(), transfersPeriodSpinner.getLongValue()) : null);
    // The conditional yields an Integer, so an unchecked limit is stored as null rather than 0.
    template.setMaxUploadsPerSession(maxUploadsCheckBox.isSelected() ? maxUploadsSpinner.getIntValue() : null);
    template.setMaxDownloadsPerSession(maxDownloadsCheckBox.isSelected() ? maxDownloadsSpinner.getIntValue() : null);

    // The thirteen administration options are collected only when the admin checkbox is selected.
    // Otherwise the whole DomainAdministration is null, and any values left in its sub-controls
    // are discarded.
    if (adminCheckBox.isSelected()) {
      template.setAdministration(new DomainAdministration(maxOwnedCheckBox.isSelected() ? maxOwnedSpinner.getIntValue() : null, manageNonOwnedCheckBox.isSelected(), groupAssignmentCheckBox.isSelected(),
              resourceMappingCheckBox.isSelected(), restrictDirCheckBox.isSelected() ? restrictDirField.getText() : null, shareQuotasCheckBox.isSelected(), phoneAuthAllowedCheckBox.isSelected(), urlBrandingCheckBox.isSelected(),
              maxUrlBrandingCheckBox.isSelected() ? maxUrlBrandingSpinner.getIntValue() : null, dropZoneCheckBox.isSelected(), maxDropZoneCheckBox.isSelected() ? maxDropZoneSpinner.getIntValue() : null, publicContactCheckBox.isSelected(), pgpKeyCheckBox.isSelected()));
    } else {
      template.setAdministration(null);
    }

    // Maps the selected label back to the shared redirection instance from the static map.
    template.setLoginRedirection(redirections.get(redirectionCombo.getSelectedItem().toString()));
    // The IP access rules are rebuilt from the presenter's current list, not from the verifier
    // that populate presented.
    template.setIpAccessVerifier(ipAccessController.buildVerifier());
    return template;
  }

  /**
   * Copies a template into the widgets and is called after layout by both constructors. Most
   * controls are overwritten. However, a null expiration date leaves the expiration controls
   * unchanged, and a null administration clears only the admin checkbox. In both cases the earlier
   * values stay in the widgets but are ignored by buildTemplate while their checkboxes are off.
   */
  public void populate(AccountTemplate template) {
    nameField.setText(template.getName());
    usernameField.setText(template.getUsername());

    // The owner is restored only when it is a valid string and the combo box has items. When the
    // owner list was empty, the owner controls stay cleared.
    if (StringTools.isValidString(template.getOwner()) && ownerCombo.getItemCount() > 0) {
      ownerCheckBox.setSelected(true);
      ownerCombo.setSelectedItem(template.getOwner());
    } else {
      ownerCheckBox.setSelected(false);
    }

    // When there is no expiration date, the checkbox and spinner keep whatever state they had
    // before, such as the state set from the default template.
    if (template.getExpirationDate() != null) {
      expirationCheckBox.setSelected(true);
      expirationSpinner.setValue(template.getExpirationDate());
    }

    // findGroup looks the stored name up in the groups array, because the combo box holds Group
    // objects rather than names.
    if (template.getGroupName() != null && groupCombo.getItemCount() > 0) {
      groupCheckBox.setSelected(true);
      groupCombo.setSelectedItem(findGroup(template.getGroupName(), groups));
    } else {
      groupCheckBox.setSelected(false);
    }

    String[] keyNames = template.getBindedKeys();
    // A null key list is treated as "nothing selected".
    bindingList.setSelected(keyNames != null ? keyNames : new Object[0]);
    enabledCheckBox.setSelected(template.isEnabled());
    securedCheckBox.setSelected(template.isSecured());
    passwordChangeCheckBox.setSelected(template.getPasswordChangingAllowed());
    emailTransferCheckBox.setSelected(template.isEmailFileTransferAllowed());
    phoneAuthCheckBox.setSelected(template.isUsePhoneAuthentication());
    agingCheckBox.setSelected(template.isIgnorePasswordAgingRules());
    emailField.setText(template.getEmailAddress());
    companyField.setText(template.getCompany() != null ? template.getCompany().getName() : "");
    phoneCodeField.setText(template.getPhone() != null ? template.getPhone().getCode() : "");
    phoneNumberField.setText(template.getPhone() != null ? template.getPhone().getNumber() : "");
    phoneExtField.setText(template.getPhone() != null ? template.getPhone().getExtension() : "");
    // A null resource list is replaced by an empty array, so the resource panel is never handed
    // null.
    resourcePanel.setDescriptors(template.getResources() != null ? template.getResources() : new VirtualFileDescriptor[0]);
    uploadsQuotaCheckBox.setSelected(template.getUploadsQuota() != null);
    // Bytes are divided down to whole megabytes, so 524,288,000 shows as 500, and a 1.5 MB quota
    // (1,572,864 bytes) shows as 1 because integer division truncates. An absent quota leaves the
    // checkbox off and shows a default of 1000 MB.
    uploadsQuotaSpinner.setLongValue(template.getUploadsQuota() != null ? template.getUploadsQuota().getBytes() / BYTES_PER_MB : 1000L);
    // Milliseconds are divided down to whole days: 604,800,000 / 86,400,000 = 7. An absent quota
    // shows 1 day.
    uploadsPeriodSpinner.setLongValue(template.getUploadsQuota() != null ? template.getUploadsQuota().getResetPeriod() / 86400000L : 1L);
    downloadsQuotaCheckBox.setSelected(template.getDownloadsQuota() != null);
    downloadsQuotaSpinner.setLongValue(template.getDownloadsQuota() != null ? template.getDownloadsQuota().getBytes() / BYTES_PER_MB : 1000L);
    downloadsPeriodSpinner.setLongValue(template.getDownloadsQuota() != null ? template.getDownloadsQuota().getResetPeriod() / 86400000L : 1L);
    transfersQuotaCheckBox.setSelected(template.getTransfersQuota() != null);
    transfersQuotaSpinner.setLongValue(template.getTransfersQuota() != null ? template.getTransfersQuota().getBytes() / BYTES_PER_MB : 1000L);
    transfersPeriodSpinner.setLongValue(template.getTransfersQuota() != null ? template.getTransfersQuota().getResetPeriod() / 86400000L : 1L);
    // The checkbox shows whether a limit is set. The spinner falls back to 1 when there is no
    // limit, so it always holds a value in its range.
    maxUploadsCheckBox.setSelected(template.getMaxUploadsPerSession() != null);
    maxUploadsSpinner.setIntValue(template.getMaxUploadsPerSession() != null ? template.getMaxUploadsPerSession().intValue() : 1);
    maxDownloadsCheckBox.setSelected(template.getMaxDownloadsPerSession() != null);
    maxDownloadsSpinner.setIntValue(template.getMaxDownloadsPerSession() != null ? template.getMaxDownloadsPerSession().intValue() : 1);

    DomainAdministration admin = template.getAdministration();

    // With an administration present, the admin checkbox is selected and each sub-option is copied
    // from it.
    if (admin != null) {
      adminCheckBox.setSelected(true);
      manageNonOwnedCheckBox.setSelected(admin.isManageNonOwned());

      // When there is no owned-account limit, only the checkbox is cleared and the spinner keeps
      // its previous value.
      if (admin.getMaxOwnedCount() != null) {
        maxOwnedCheckBox.setSelected(true);
        maxOwnedSpinner.setIntValue(admin.getMaxOwnedCount());
      } else {
        maxOwnedCheckBox.setSelected(false);
      }

      groupAssignmentCheckBox.setSelected(admin.isAllowGroupAssignment());
      resourceMappingCheckBox.setSelected(admin.isAllowResourceMapping());

      // The restricted directory works the same way: a null value clears the checkbox but leaves
      // the earlier text in the field.
      if (admin.getRestrictDir() != null) {
        restrictDirCheckBox.setSelected(true);
        restrictDirField.setText(admin.getRestrictDir());
      } else {
        restrictDirCheckBox.setSelected(false);
      }

      shareQuotasCheckBox.setSelected(admin.isShareQuotas());
      phoneAuthAllowedCheckBox.setSelected(admin.isAllowSetPhoneAuth());
      urlBrandingCheckBox.setSelected(admin.isAllowUrlBranding());
      // The branding and drop-zone limits fall back to 1 in the spinner when absent, as the
      // per-session limits do.
      maxUrlBrandingCheckBox.setSelected(admin.getMaxUrlBrandings() != null);
      maxUrlBrandingSpinner.setIntValue(admin.getMaxUrlBrandings() != null ? admin.getMaxUrlBrandings().intValue() : 1);
      dropZoneCheckBox.setSelected(admin.isAllowDropZone());
      maxDropZoneCheckBox.setSelected(admin.getMaxDropZones() != null);
      maxDropZoneSpinner.setIntValue(admin.getMaxDropZones() != null ? admin.getMaxDropZones().intValue() : 1);
      publicContactCheckBox.setSelected(admin.isAllowManagePublicContact());
      pgpKeyCheckBox.setSelected(admin.isAllowSystemPgpKeyAssignment());
    } else {
      adminCheckBox.setSelected(false);
    }

    // The selection is matched by the redirection's class. If no class matches, the lookup yields
    // null.
    redirectionCombo.setSelectedItem(findRedirectionKey(template.getLoginRedirection()));
    // Replaces the placeholder verifier shown by the constructor with the template's own rules.
    ipAccessController.present(template.getIpAccessVerifier());
  }

  /**
   * Returns the first label, in the key set's iteration order, whose map value has exactly the
   * same runtime class as the argument. A subclass does not match. Comparing classes rather than
   * instances is needed because the template carries its own object, not the map's shared
   * instance. Returns null when no class matches.
   */
  private String findRedirectionKey(LoginRedirection loginRedirection) {
    for (String key : redirections.keySet()) {
      if (redirections.get(key).getClass() == loginRedirection.getClass()) {
        return key;
      }
    }

    return null;
  }

  /**
   * Checks that the name is not empty, then that either a group is selected or at least one
   * resource is mapped. At the first failure it shows a notification with the exception's message,
   * moves focus to the component named by the exception and returns false. If both checks pass it
   * returns true.
   */
  public boolean validateInput() {
    try {
      ComponentVerifier.notEmpty(nameField, strings[70]); //$NON-NLS-1$
      // Example: no group selected and an empty resource panel fails this check and reports
      // against groupCheckBox. Selecting a group, or adding one resource, satisfies it.
      ComponentVerifier.isTrue(groupCheckBox.isSelected() || resourcePanel.getDescriptors().length > 0, groupCheckBox, strings[69]); //$NON-NLS-1$
      return true;
    } catch (VerificationException e) {
      new Notification(eventContext, strings[68], e.getMessage()).show(); //$NON-NLS-1$
      e.getComponent().requestFocus();
      return false;
    }
  }

  /**
   * Read after the modal dialog has been hidden. It is true only if onClose was the last handler
   * to run.
   */
  public boolean isConfirmed() {
    return confirmed;
  }

  /**
   * The dialog's text form is a localized resource string, not its field values.
   */
  @Override
  public String toString() {
    return new StringResource(eventContext, strings[0]).toString(); //$NON-NLS-1$
  }

  /**
   * Converts spinner units to Quota units: megabytes times 1,048,576 and days times 86,400,000 ms.
   * Example: (2, 30) gives 2,097,152 bytes and 2,592,000,000 ms. The long literals keep the
   * arithmetic in long, because 30 days of milliseconds already exceeds the int range.
   */
  private Quota createQuota(long spinnerValue, long spinnerPeriod) {
    return new Quota(spinnerValue * BYTES_PER_MB, spinnerPeriod * 86400000L);
  }

  /**
   * Used only by the browse button. Because the chooser is limited to directories, a chosen path
   * for restrictDirField is a folder.
   */
  private JFileChooser createFileChooser() {
    JFileChooser fileChooser = new JFileChooser();
    fileChooser.setDialogTitle(new StringResource(eventContext, strings[66]).toString()); //$NON-NLS-1$
    fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    return fileChooser;
  }

  /**
   * Has the same effect as onClose: it sets confirmed and hides the dialog without running
   * validateInput.
   */
  final void onOk() {
    onClose();
  }

  /**
   * Hides the dialog only after validateInput succeeds and leaves confirmed false. On invalid
   * input the dialog stays open with focus on the offending field.
   */
  final void onApply() {
    if (validateInput()) {
      confirmed = false;
      setVisible(false);
    }
  }

  /**
   * Hiding a modal dialog lets the setVisible(true) call in the caller return, and the caller then
   * reads isConfirmed.
   */
  final void onClose() {
    confirmed = true;
    setVisible(false);
  }

  /**
   * Opens the variable chooser with TextReplacements.tokenSet1. The choice arrives asynchronously
   * through onVariableSelected.
   */
  final void showHelp() {
    variableManager.open(this, TextReplacements.tokenSet1);
  }

  /**
   * Wraps the chosen variable with TextReplacements.wrapPattern and passes it to the current focus
   * target. That target is a no-op unless updateFocusTarget last saw a text component.
   */
  @Override
  public void onVariableSelected(VariableChooser source, String variable) {
    if (focusHandler != null) {
      focusHandler.accept(TextReplacements.wrapPattern(variable));
    }
  }

  @Override
  public void onVariableCancelled(VariableChooser source) {
    // nothing
  }

  /**
   * For a focus-gained event, the opposite component is the one that just lost focus, so variables
   * go to the text field the user was last in. A null or non-text component fails the instanceof
   * test and installs a no-op.
   */
  final void updateFocusTarget(FocusEvent e) {
    Component c = e.getOppositeComponent();
    focusHandler = c instanceof JTextComponent ? new TextComponentInserter((JTextComponent) c) : new NoOpStringCallback();
  }

  /**
   * Builds the content pane first, so that every component is placed, and then sets the texts.
   * applyTexts runs last because makeSameWidth has to measure buttons whose captions are already
   * set.
   */
  private void initialize() {
    configureWindow();
    bindClipboard();
    applyTexts();
  }

  /**
   * Besides registering the text fields with the shared clipboard menu controller, this binds each
   * per-session limit checkbox to its spinner through Enabler.
   */
  private void bindClipboard() {
    Enabler.bind(maxUploadsCheckBox, maxUploadsSpinner);
    Enabler.bind(maxDownloadsCheckBox, maxDownloadsSpinner);
    Registry.getClipboardMenuController().bind(nameField);
    Registry.getClipboardMenuController().bind(usernameField);
    Registry.getClipboardMenuController().bind(emailField);
    Registry.getClipboardMenuController().bind(companyField);
    Registry.getClipboardMenuController().bind(phoneCodeField);
    Registry.getClipboardMenuController().bind(phoneNumberField);
    Registry.getClipboardMenuController().bind(phoneExtField);
    Registry.getClipboardMenuController().bind(restrictDirField);
  }

  /**
   * With DO_NOTHING_ON_CLOSE, the window's close button does nothing by itself, and closing is
   * left to the ParentCloseAdapter added next. Because the dialog is modal, a caller's
   * setVisible(true) blocks until a handler hides it. The size is set before setLocationRelativeTo
   * so that centering over the parent uses the final size.
   */
  private void configureWindow() {
    setContentPane(createContentPane());
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    addWindowListener(new ParentCloseAdapter(this));
    setModal(true);
    setSize(DIALOG_SIZE);
    setLocationRelativeTo(getParent());
  }

  /**
   * Assembles header, tabs and buttons in a BorderLayout. The BorderLayout region names and the
   * tab titles come from the strings table, so changing an index there moves or retitles a part of
   * the window.
   */
  private Container createContentPane() {
    JPanel pane = new JPanel(new BorderLayout(0, 0));
    pane.add(createHeaderPanel(), strings[80]); //$NON-NLS-1$
    tabbedPane.addTab(new StringResource(eventContext, strings[74]).toString(), createGeneralPanel()); //$NON-NLS-1$
    tabbedPane.addTab(new StringResource(eventContext, strings[76]).toString(), createAccountPanel()); //$NON-NLS-1$
    // The resources tab shows resourceModel's component, the panel that resourcePanel manages.
    tabbedPane.addTab(new StringResource(eventContext, strings[81]).toString(), resourceModel.getComponent()); //$NON-NLS-1$
    tabbedPane.addTab(new StringResource(eventContext, strings[75]).toString(), createQuotaPanel()); //$NON-NLS-1$
    tabbedPane.addTab(new StringResource(eventContext, strings[79]).toString(), accessPanel.getPanel()); //$NON-NLS-1$
    tabbedPane.addTab(new StringResource(eventContext, strings[78]).toString(), createAdministrationPanel()); //$NON-NLS-1$
    tabbedPane.setBorder(UITools.createDataBorder());
    pane.add(tabbedPane, strings[13]); //$NON-NLS-1$
    pane.add(createButtonPanel(), strings[77]); //$NON-NLS-1$
    return pane;
  }

  /**
   * A white header band holding headerLabel, whose text is set later in applyTexts.
   */
  private JPanel createHeaderPanel() {
    JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
    headerPanel.setBackground(Color.WHITE);
    headerPanel.add(headerLabel);
    headerPanel.setBorder(new ButtomEtchedBorder());
    return headerPanel;
  }

  /**
   * Holds only the name label and field. Their MigLayout constraints come from the strings table.
   */
  private JComponent createGeneralPanel() {
    JPanel panel = new JPanel(new MigLayout(strings[16], strings[12], strings[18])); //$NON-NLS-1$
    panel.add(nameLabel);
    panel.add(nameField, strings[73]); //$NON-NLS-1$
    panel.setBorder(UITools.createRecommendedBorder());
    return panel;
  }

  /**
   * Creates the enabling controllers for the group and expiration controls here, before any values
   * are set, and then lays out the account fields. The phone code, number and extension share a
   * row, which is why only some add calls carry constraints.
   */
  private JPanel createAccountPanel() {
    new EnablingController(groupCheckBox, new JComponent[]{groupCombo});
    new EnablingController(expirationCheckBox, new JComponent[]{expirationSpinner});
    JPanel mainPanel = new JPanel(new MigLayout(strings[16], strings[12], strings[18])); //$NON-NLS-1$
    mainPanel.add(usernameLabel, strings[19]); //$NON-NLS-1$
    mainPanel.add(usernameField, strings[17]); //$NON-NLS-1$
    mainPanel.add(emailLabel, strings[19]); //$NON-NLS-1$
    mainPanel.add(emailField, strings[17]); //$NON-NLS-1$
    mainPanel.add(companyLabel, strings[19]); //$NON-NLS-1$
    mainPanel.add(companyField, strings[17]); //$NON-NLS-1$
    mainPanel.add(phoneLabel, strings[19]); //$NON-NLS-1$
    mainPanel.add(phoneCodeField, strings[14]); //$NON-NLS-1$
    mainPanel.add(phoneNumberField);
    mainPanel.add(phoneExtLabel);
    mainPanel.add(phoneExtField, strings[11]); //$NON-NLS-1$
    mainPanel.add(groupLabel, strings[20]); //$NON-NLS-1$
    // The binding list is wrapped in a scroll pane so that a long key list does not stretch the
    // form.
    mainPanel.add(new JScrollPane(bindingList), strings[15]); //$NON-NLS-1$
    mainPanel.add(keysLabel, strings[19]); //$NON-NLS-1$
    mainPanel.add(redirectionCombo, strings[11]); //$NON-NLS-1$
    mainPanel.add(ownerCheckBox);
    mainPanel.add(ownerCombo, strings[11]); //$NON-NLS-1$
    mainPanel.add(groupCheckBox);
    mainPanel.add(groupCombo, strings[11]); //$NON-NLS-1$
    mainPanel.add(expirationCheckBox);
    mainPanel.add(expirationSpinner, strings[11]); //$NON-NLS-1$
    mainPanel.add(enabledCheckBox, strings[17]); //$NON-NLS-1$
    mainPanel.add(securedCheckBox, strings[17]); //$NON-NLS-1$
    mainPanel.add(phoneAuthCheckBox, strings[17]); //$NON-NLS-1$
    mainPanel.add(passwordChangeCheckBox, strings[17]); //$NON-NLS-1$
    mainPanel.add(emailTransferCheckBox, strings[17]); //$NON-NLS-1$
    mainPanel.add(agingCheckBox, strings[17]); //$NON-NLS-1$
    mainPanel.setBorder(UITools.createRecommendedBorder());
    JPanel container = new JPanel(new BorderLayout(0, 0));
    // The whole account form is wrapped in a scroll pane, so it stays reachable inside the fixed
    // 550×600 window.
    container.add(new JScrollPane(mainPanel), strings[13]); //$NON-NLS-1$
    container.setBorder(UITools.createRecommendedBorder());
    return container;
  }

  /**
   * Lays out one row per quota (checkbox, amount, unit label, period, period label) followed by
   * the two per-session limits. Every control here was created and wired in the constructor.
   */
  private JPanel createQuotaPanel() {
    JPanel panel = new JPanel(new MigLayout(strings[16], strings[67], strings[18])); //$NON-NLS-1$
    panel.add(uploadsQuotaCheckBox);
    panel.add(uploadsQuotaSpinner, strings[14]); //$NON-NLS-1$
    panel.add(uploadsQuotaLabel);
    panel.add(uploadsPeriodSpinner);
    panel.add(uploadsPeriodLabel, strings[11]); //$NON-NLS-1$
    panel.add(downloadsQuotaCheckBox);
    panel.add(downloadsQuotaSpinner, strings[14]); //$NON-NLS-1$
    panel.add(downloadsQuotaLabel);
    panel.add(downloadsPeriodSpinner);
    panel.add(downloadsPeriodLabel, strings[11]); //$NON-NLS-1$
    panel.add(transfersQuotaCheckBox);
    panel.add(transfersQuotaSpinner, strings[14]); //$NON-NLS-1$
    panel.add(transfersQuotaLabel);
    panel.add(transfersPeriodSpinner);
    panel.add(transfersPeriodLabel, strings[11]); //$NON-NLS-1$
    panel.add(maxUploadsCheckBox);
    panel.add(maxUploadsSpinner, strings[11]); //$NON-NLS-1$
    panel.add(maxDownloadsCheckBox);
    panel.add(maxDownloadsSpinner, strings[11]); //$NON-NLS-1$
    panel.setBorder(UITools.createRecommendedBorder());
    return panel;
  }

  /**
   * Wires the administration tab in two levels. The admin checkbox controls all thirteen
   * sub-options, and the limit and restrict-directory checkboxes each control their own inputs;
   * the restrict-directory checkbox also controls the browse button. The panel is then laid out in
   * the same order that buildTemplate reads the options.
   */
  private JPanel createAdministrationPanel() {
    new EnablingController(maxOwnedCheckBox, new JComponent[]{maxOwnedSpinner});
    new EnablingController(restrictDirCheckBox, new JComponent[]{restrictDirField, browseButton});
    new EnablingController(maxUrlBrandingCheckBox, new JComponent[]{maxUrlBrandingSpinner});
    new EnablingController(maxDropZoneCheckBox, new JComponent[]{maxDropZoneSpinner});
    new EnablingController(adminCheckBox, new JComponent[]{manageNonOwnedCheckBox, maxOwnedCheckBox, groupAssignmentCheckBox, resourceMappingCheckBox, restrictDirCheckBox, shareQuotasCheckBox,
            phoneAuthAllowedCheckBox, urlBrandingCheckBox, maxUrlBrandingCheckBox, dropZoneCheckBox, maxDropZoneCheckBox, publicContactCheckBox, pgpKeyCheckBox});
    // ProfileStateListener receives this dialog and is notified of every change to the admin
    // checkbox.
    adminCheckBox.addItemListener(new ProfileStateListener(this));

    JPanel panel = new JPanel(new MigLayout(strings[9], strings[4], strings[10])); //$NON-NLS-1$
    panel.add(adminCheckBox, strings[7]); //$NON-NLS-1$
    panel.add(manageNonOwnedCheckBox);
    panel.add(maxOwnedCheckBox, strings[8]); //$NON-NLS-1$
    panel.add(maxOwnedSpinner);
    panel.add(groupAssignmentCheckBox);
    panel.add(resourceMappingCheckBox);
    panel.add(restrictDirCheckBox, strings[3]); //$NON-NLS-1$
    panel.add(restrictDirField, strings[6]); //$NON-NLS-1$
    panel.add(browseButton, strings[5]); //$NON-NLS-1$
    panel.add(shareQuotasCheckBox);
    panel.add(phoneAuthAllowedCheckBox);
    panel.add(urlBrandingCheckBox);
    panel.add(maxUrlBrandingCheckBox, strings[8]); //$NON-NLS-1$
    // The branding and drop-zone spinners start disabled. updateUrlBrandingEnabled and
    // updateDropZoneEnabled bring them back in line with their checkboxes.
    maxUrlBrandingSpinner.setEnabled(false);
    panel.add(maxUrlBrandingSpinner, strings[5]); //$NON-NLS-1$
    panel.add(dropZoneCheckBox);
    panel.add(maxDropZoneCheckBox, strings[8]); //$NON-NLS-1$
    maxDropZoneSpinner.setEnabled(false);
    panel.add(maxDropZoneSpinner, strings[5]); //$NON-NLS-1$
    panel.add(publicContactCheckBox);
    panel.add(pgpKeyCheckBox);
    panel.setBorder(UITools.createRecommendedBorder());
    return panel;
  }

  /**
   * Every listener here receives the dialog itself and calls back into its package-level handlers.
   * The OK button also gets a focus listener.
   */
  private JPanel createButtonPanel() {
    JPanel buttonPanel = new JPanel(new MigLayout(strings[16], strings[72], "")); //$NON-NLS-1$
    okButton.addActionListener(new ApplyActionListener(this));
    // This focus listener on the OK button is a source of the focus events that updateFocusTarget
    // reads.
    okButton.addFocusListener(new FocusGainAdapter(this));
    buttonPanel.add(okButton);
    applyButton.addActionListener(new CancelActionListener(this));
    buttonPanel.add(applyButton, strings[71]); //$NON-NLS-1$
    cancelButton.addActionListener(new RemoveActionListener(this));
    buttonPanel.add(cancelButton);
    buttonPanel.setBorder(UITools.createRecommendedBorder());
    return buttonPanel;
  }

  /**
   * Sets every label, checkbox and button caption from localized resources. The three quota rows
   * share the same unit and period resources (strings[49] and strings[63]).
   */
  private void applyTexts() {
    headerLabel.setText(new StringResource(eventContext, strings[64]).toString()); //$NON-NLS-1$
    nameLabel.setText(new StringResource(eventContext, strings[65]).toString()); //$NON-NLS-1$
    usernameLabel.setText(new StringResource(eventContext, strings[51]).toString()); //$NON-NLS-1$
    ownerCheckBox.setText(new StringResource(eventContext, strings[34]).toString()); //$NON-NLS-1$
    expirationCheckBox.setText(new StringResource(eventContext, strings[22]).toString()); //$NON-NLS-1$
    groupCheckBox.setText(new StringResource(eventContext, strings[25]).toString()); //$NON-NLS-1$
    groupLabel.setText(new StringResource(eventContext, strings[58]).toString()); //$NON-NLS-1$
    keysLabel.setText(new StringResource(eventContext, strings[43]).toString()); //$NON-NLS-1$
    enabledCheckBox.setText(new StringResource(eventContext, strings[37]).toString()); //$NON-NLS-1$
    securedCheckBox.setText(new StringResource(eventContext, strings[33]).toString()); //$NON-NLS-1$
    passwordChangeCheckBox.setText(new StringResource(eventContext, strings[30]).toString()); //$NON-NLS-1$
    emailTransferCheckBox.setText(new StringResource(eventContext, strings[32]).toString()); //$NON-NLS-1$
    phoneAuthCheckBox.setText(new StringResource(eventContext, strings[52]).toString()); //$NON-NLS-1$
    agingCheckBox.setText(new StringResource(eventContext, strings[55]).toString()); //$NON-NLS-1$
    emailLabel.setText(new StringResource(eventContext, strings[47]).toString()); //$NON-NLS-1$
    companyLabel.setText(new StringResource(eventContext, strings[62]).toString()); //$NON-NLS-1$
    phoneLabel.setText(new StringResource(eventContext, strings[46]).toString()); //$NON-NLS-1$
    phoneExtLabel.setText(new StringResource(eventContext, strings[39]).toString()); //$NON-NLS-1$
    uploadsQuotaCheckBox.setText(new StringResource(eventContext, strings[40]).toString()); //$NON-NLS-1$
    uploadsQuotaLabel.setText(new StringResource(eventContext, strings[49]).toString()); //$NON-NLS-1$
    uploadsPeriodLabel.setText(new StringResource(eventContext, strings[63]).toString()); //$NON-NLS-1$
    downloadsQuotaCheckBox.setText(new StringResource(eventContext, strings[36]).toString()); //$NON-NLS-1$
    downloadsQuotaLabel.setText(new StringResource(eventContext, strings[49]).toString()); //$NON-NLS-1$
    downloadsPeriodLabel.setText(new StringResource(eventContext, strings[63]).toString()); //$NON-NLS-1$
    transfersQuotaCheckBox.setText(new StringResource(eventContext, strings[44]).toString()); //$NON-NLS-1$
    transfersQuotaLabel.setText(new StringResource(eventContext, strings[49]).toString()); //$NON-NLS-1$
    transfersPeriodLabel.setText(new StringResource(eventContext, strings[63]).toString()); //$NON-NLS-1$
    maxUploadsCheckBox.setText(new StringResource(eventContext, strings[50]).toString()); //$NON-NLS-1$
    maxDownloadsCheckBox.setText(new StringResource(eventContext, strings[26]).toString()); //$NON-NLS-1$
    adminCheckBox.setText(new StringResource(eventContext, strings[48]).toString()); //$NON-NLS-1$
    manageNonOwnedCheckBox.setText(new StringResource(eventContext, strings[54]).toString()); //$NON-NLS-1$
    maxOwnedCheckBox.setText(new StringResource(eventContext, strings[28]).toString()); //$NON-NLS-1$
    groupAssignmentCheckBox.setText(new StringResource(eventContext, strings[24]).toString()); //$NON-NLS-1$
    resourceMappingCheckBox.setText(new StringResource(eventContext, strings[23]).toString()); //$NON-NLS-1$
    restrictDirCheckBox.setText(new StringResource(eventContext, strings[38]).toString()); //$NON-NLS-1$
    shareQuotasCheckBox.setText(new StringResource(eventContext, strings[29]).toString()); //$NON-NLS-1$
    phoneAuthAllowedCheckBox.setText(new StringResource(eventContext, strings[53]).toString()); //$NON-NLS-1$
    urlBrandingCheckBox.setText(new StringResource(eventContext, strings[59]).toString()); //$NON-NLS-1$
    maxUrlBrandingCheckBox.setText(new StringResource(eventContext, strings[45]).toString()); //$NON-NLS-1$
    dropZoneCheckBox.setText(new StringResource(eventContext, strings[61]).toString()); //$NON-NLS-1$
    maxDropZoneCheckBox.setText(new StringResource(eventContext, strings[60]).toString()); //$NON-NLS-1$
    publicContactCheckBox.setText(new StringResource(eventContext, strings[57]).toString()); //$NON-NLS-1$
    pgpKeyCheckBox.setText(new StringResource(eventContext, strings[56]).toString()); //$NON-NLS-1$
    okButton.setText(new StringResource(eventContext, strings[27]).toString()); //$NON-NLS-1$
    // Each mnemonic is the first character of its resource string, so that string must not be
    // empty.
    okButton.setMnemonic(new StringResource(eventContext, strings[41]).toString().charAt(0)); //$NON-NLS-1$
    applyButton.setText(new StringResource(eventContext, strings[21]).toString()); //$NON-NLS-1$
    applyButton.setMnemonic(new StringResource(eventContext, strings[31]).toString().charAt(0)); //$NON-NLS-1$
    cancelButton.setText(new StringResource(eventContext, strings[42]).toString()); //$NON-NLS-1$
    cancelButton.setMnemonic(new StringResource(eventContext, strings[35]).toString().charAt(0)); //$NON-NLS-1$
    // Runs after the captions are set, so both buttons take the width of the wider caption.
    UITools.makeSameWidth(applyButton, cancelButton);
  }

  /**
   * Fills the restricted directory only when the field is empty, so text the user typed is never
   * overwritten. If a local resource exists, its real path is entered and the restrict checkbox is
   * selected.
   */
  final void autoFillRestrictDir() {
    if (restrictDirField.getText().length() == 0) {
      String realPath = findLocalRealPath();

      if (realPath != null) {
        restrictDirCheckBox.setSelected(true);
        restrictDirField.setText(realPath);
      }
    }
  }

  /**
   * Keeps the branding limit spinner enabled exactly when its checkbox is selected, undoing the
   * initial setEnabled(false).
   */
  final void updateUrlBrandingEnabled() {
    maxUrlBrandingSpinner.setEnabled(maxUrlBrandingCheckBox.isSelected());
  }

  /**
   * Same synchronisation for the drop-zone limit spinner.
   */
  final void updateDropZoneEnabled() {
    maxDropZoneSpinner.setEnabled(maxDropZoneCheckBox.isSelected());
  }

  // Prefers the local resource mapped at the root path, else the first local resource.
  private String findLocalRealPath() {
    // Reads the descriptors currently in the resource panel, so the result reflects unsaved edits.
    List resources = Arrays.asList(resourcePanel.getDescriptors());
    VirtualLocalFileDescriptor target = null;

    for (Object next : resources) {
      VirtualFileDescriptor resource = (VirtualFileDescriptor) next;

      // Non-local descriptors are skipped entirely, even one mapped at the root.
      if (!(resource instanceof VirtualLocalFileDescriptor)) {
        continue;
      }

      if (target == null) {
        target = (VirtualLocalFileDescriptor) resource;
      }

      // Example: for [remote at "/", local at "/data", local at "/"], the remote entry is skipped,
      // "/data" becomes the fallback, and the local root entry replaces it and ends the loop. With
      // no local entries the method returns null.
      if (VirtualPathTools.getSeparator().equals(resource.getPath())) {
        target = (VirtualLocalFileDescriptor) resource;
        break;
      }
    }

    return target != null ? target.getRealPath() : null;
  }

  /**
   * Returns the first Group whose name equals groupName. If none matches, a non-Group value is
   * returned, which populate hands to the combo box as it stands.
   */
  private Object findGroup(String groupName, Group[] groups) {
    for (Group group : groups) {
      if (group.getName().equals(groupName)) {
        return group;
      }
    }

    return "";
  }

  /**
   * Copies the selected items into a String array. An item that is not a String would throw
   * ClassCastException here.
   */
  private String[] toStringArray(Object[] source) {
    String[] resources = new String[source.length];

    for (int i = 0; i < resources.length; i++) {
      resources[i] = (String) source[i];
    }

    return resources;
  }


  // Decodes the class's obfuscated string constants.
  private static char[] toDecodedChars(String s) {
    // String.toCharArray returns a new array, so toDecodedString can change it in place without
    // touching the literal. A one-character input is XORed once more here before toDecodedString
    // runs; longer inputs pass through unchanged.
    char[] chars = s.toCharArray();
    if (chars.length == 1) chars[0] = (char) (chars[0] ^ '8');
    return chars;
  }

  /**
   * XORs each character in place with a key that repeats every five positions. The result is then
   * interned, so equal constants share one String instance.
   */
  private static String toDecodedString(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 'v' : (i % 5 == 1 ? 'r' : (i % 5 == 2 ? 8 : (i % 5 == 3 ? 9 : '8')))));
    }
    return new String(chars).intern();
  }

  /**
   * Lookup table for every caption, layout constraint and message used by index across the class,
   * so entries must keep their positions. Static fields are initialized in textual order and this
   * array is declared last. The static fields above it therefore must not read it, or they would
   * see null. Instance code is unaffected, because class initialization finishes before any
   * constructor runs.
   */
  private static final String[] strings = new String[]{
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")), //$NON-NLS-1$
          toDecodedString(toDecodedChars("")) //$NON-NLS-1$
  };
}
