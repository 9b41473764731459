/*
 * Drives the email service settings step. On attach it loads an EmailServiceDescriptor from the
 * Registry and fills the general, properties and link-option views from it. It is the listener for
 * all its views and dialogs, so user actions come back here. The test action opens a file chooser
 * whose path goes into the reply address field, and the properties edit opens a variable chooser
 * whose pick is inserted into the table. Saving builds a fresh descriptor from the views and hands
 * it to EmailServiceConfigTask, whose outcome is reported to the host. attach must run before
 * open, close, save callbacks or populate calls, since they use the view and descriptor fields it
 * sets.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import com.elrorio.inet.mft.EmailServiceDescriptor;
import com.elrorio.inet.mft.Keys;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStep;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStepListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ConnectionCallback;
import com.elrorio.inet.mft.subsystems.gui.operation.EmailServiceConfigTask;
import com.elrorio.inet.mft.subsystems.gui.variable.ChooserOwner;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableChangeListener;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableChooser;
import com.elrorio.util.Assert;

import java.awt.Component;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class EmailSettingsController implements SettingsStep, EmailSettingsListener, PropertiesTableListener, FileSelectionListener, VariableChangeListener, ConnectionCallback {

  /**
   * Fixed list of auth choices passed to the general view as its auth options.
   */
  private static final String[] defaultAliases = new String[] { decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")) };
  private final EmailSettingsPanel fieldsView;
  private final PropertiesTablePanel propertiesView;
  private final VariableChooser variables;
  private final String[] variableNames;
  private final EmailAdvancedOptionsPanel linkOptionsView;
  private final EmailFileDialogs fileChooser;
  private final EmailServiceConfigTask operationRunner;
  private SettingsStepListener view;
  /**
   * Set by loadDescriptor during attach and read by the populate methods; null before attach.
   */
  private EmailServiceDescriptor descriptor;
  private static final String registryKey;

  static {
    registryKey = decodeString(xorChars(""));
  }

  /**
   * Builds the default collaborators around one owner component: the variable chooser owner, the
   * file dialogs, and a config task with a progress dialog and an error dialog.
   */
  public static EmailSettingsController create(Component owner, EmailSettingsPanel fieldsView, PropertiesTablePanel propertiesView, String[] variableNames, EmailAdvancedOptionsPanel linkOptionsView) {
    return new EmailSettingsController(fieldsView, propertiesView, new VariableChooser(new ChooserOwner(owner)), variableNames, linkOptionsView, new EmailFileDialogs(owner), new EmailServiceConfigTask(new IndeterminateProgressDialog(owner, true), new ManagerErrorDialog(owner)));
  }

  public EmailSettingsController(EmailSettingsPanel fieldsView, PropertiesTablePanel propertiesView, VariableChooser variables, String[] variableNames, 
      EmailAdvancedOptionsPanel linkOptionsView, EmailFileDialogs fileChooser, EmailServiceConfigTask runner) {
    super();
    Assert.notNull(fieldsView);
    this.fieldsView = fieldsView;
    Assert.notNull(propertiesView);
    this.propertiesView = propertiesView;
    Assert.notNull(variables);
    this.variables = variables;
    Assert.notNull(variableNames);
    this.variableNames = variableNames;
    Assert.notNull(linkOptionsView);
    this.linkOptionsView = linkOptionsView;
    Assert.notNull(fileChooser);
    this.fileChooser = fileChooser;
    Assert.notNull(runner);
    operationRunner = runner;
  }

  public void attach(SettingsStepListener view) {
    Assert.notNull(view);
    this.view = view;
    // The descriptor must be loaded before populateForm reads it, and the host is notified only
    // after the form is filled.
    loadDescriptor();
    populateForm();
    view.stepAttached(this);
  }

  /**
   * Runs the host check and then the secondary check. The first failure shows its dialog and
   * rejects the step, so if both fail only the host error appears. The step is accepted only when
   * both pass.
   */
  public void open() {
    try {
      validateUsername();
      validatePassword();
      view.stepAccepted(this);
    } catch (UsernameRequiredException exception) {
      fileChooser.showError(this);
      view.stepRejected(this);
    } catch (PasswordRequiredException exception) {
      fileChooser.showWarning(this);
      view.stepRejected(this);
    }
  }

  public void save() {
    // Builds a fresh descriptor from the current widget values and does no validation of its own.
    EmailServiceDescriptor descriptor = buildDescriptor();
    operationRunner.execute(this, descriptor);
  }

  public void close() {
    view.stepClosed(this);
  }

  public void onTestRequested(EmailSettingsPanel panel) {
    fileChooser.chooseFile(this);
  }

  public void onEditRequested(PropertiesTablePanel panel) {
    variables.open(this, variableNames);
  }

  /**
   * The chosen file's absolute path fills the reply address field.
   */
  public void onFileSelected(String path) {
    fieldsView.setReplyAddress(path);
  }

  /**
   * Nothing to do on cancel; the reply address keeps its value.
   */
  public void onCancelled() {
  }

  public void onConfirmed() {
  }

  public void onVariableSelected(VariableChooser source, String name) {
    propertiesView.insertValue(name);
  }

  public void onVariableCancelled(VariableChooser source) {
  }

  /**
   * A completed config task is reported to the host as stepOpened, and a failed one as stepSaved.
   */
  public void onSuccess(EmailServiceConfigTask task) {
    view.stepOpened(this);
  }

  public void onFailure(EmailServiceConfigTask task) {
    view.stepSaved(this);
  }

  private void loadDescriptor() {
    descriptor = (EmailServiceDescriptor) Registry.get(registryKey);
  }

  private void populateForm() {
    populateGeneral();
    populateProperties();
    populateAdvanced();
  }

  private void populateGeneral() {
    // The listener is registered first so view callbacks reach this controller. Each option list
    // is then set before its selected value.
    fieldsView.setListener(this);
    EmailServiceConfiguration configuration = descriptor.getConfiguration();
    fieldsView.setEnabled(configuration.isEnabled());
    fieldsView.setHost(configuration.getHost());
    fieldsView.setPort(configuration.getPort());
    fieldsView.setAuthOptions(defaultAliases);
    fieldsView.setAuth(configuration.getConnectionType());
    fieldsView.setUser(configuration.getUsername());
    fieldsView.setPassword(configuration.getPassword());
    // The reply address field is loaded from the configuration's debug file, and buildDescriptor
    // writes it back in the same argument position.
    fieldsView.setReplyAddress(configuration.getDebugFile());
    fieldsView.setSecondary(configuration.getSender());
    // The secondary options list both public and secret PGP aliases; the tertiary options list
    // only secret ones.
    fieldsView.setSecondaryOptions(getAllPgpAliases());
    fieldsView.setSecondaryOption(configuration.getEncryptionKeyAlias());
    fieldsView.setTertiaryOptions(getSecretAliases2());
    fieldsView.setTertiaryOption(configuration.getSigningKeyAlias());
  }

  private void populateProperties() {
    propertiesView.setListener(this);
    propertiesView.setProperties(descriptor.getProperties());
  }

  private void populateAdvanced() {
    EmailServiceConfiguration configuration = descriptor.getConfiguration();
    linkOptionsView.setEnableAdHocTransfer(configuration.isEnableAdHocTransfer());
    linkOptionsView.setEnablePasswordProtection(configuration.isEnablePasswordProtection());
    linkOptionsView.setPasswordProtectionType(configuration.getPasswordProtectionType());
    linkOptionsView.setLinkExpiresRange(configuration.getLinkExpiresRange());
    linkOptionsView.setMaxDownloadsDefault(configuration.getMaxDownloadsDefault());
  }

  private EmailServiceDescriptor buildDescriptor() {
    // Argument order is host, port, auth, user, password, secondary option, tertiary option,
    // secondary, reply address, then link options with the enabled flag among them. It must stay
    // aligned with the EmailServiceConfiguration constructor.
    EmailServiceConfiguration configuration = new EmailServiceConfiguration(fieldsView.getHost(), fieldsView.getPort(), fieldsView.getAuth(), fieldsView.getUser(), fieldsView.getPassword(),
        fieldsView.getSecondaryOption(), fieldsView.getTertiaryOption(), fieldsView.getSecondary(), fieldsView.getReplyAddress(), linkOptionsView.isEnableAdHocTransfer(),
        linkOptionsView.isEnablePasswordProtection(), linkOptionsView.getPasswordProtectionType(), fieldsView.isEnabled(), linkOptionsView.getLinkExpiresRange(),
        linkOptionsView.getMaxDownloadsDefault());
    Properties properties = propertiesView.getProperties();
    return new EmailServiceDescriptor(configuration, properties);
  }

  /**
   * Public aliases come first, then secret ones, so an alias present in both appears twice. Any
   * exception while reading the keys yields an empty array, so the form still fills.
   */
  private String[] getAllPgpAliases() {
    try {
      Keys keys = Registry.getKeys();
      List aliases = new LinkedList(Arrays.asList(keys.getPgpKeys().getPublicAliases()));
      aliases.addAll(Arrays.asList(keys.getPgpKeys().getSecretAliases()));
      return (String[]) aliases.toArray(new String[aliases.size()]);
    } catch (Exception e) {
      return new String[0];
    }
  }

  /**
   * Any exception while reading the keys yields an empty array, as in getAllPgpAliases.
   */
  private String[] getSecretAliases2() {
    try {
      return Registry.getKeys().getPgpKeys().getSecretAliases();
    } catch (Exception e) {
      return new String[0];
    }
  }

  /**
   * Throws only when the service is enabled and the host field is empty; a disabled service passes
   * whatever the field holds.
   */
  private void validateUsername() throws UsernameRequiredException {
    String value = fieldsView.getHost();
    if (fieldsView.isEnabled() && value.length() == 0) {
      // Passing null selects the package-visible marker constructor; the marker value itself is
      // never used.
      throw new UsernameRequiredException(null);
    }
  }

  /**
   * Applies the same enabled-and-empty rule to the secondary field.
   */
  private void validatePassword() throws PasswordRequiredException {
    String value = fieldsView.getSecondary();
    if (fieldsView.isEnabled() && value.length() == 0) {
      throw new PasswordRequiredException(null);
    }
  }

  // Applies the single-character key to one-character inputs before decoding.
  private static char[] xorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x32;
    }
    return chars;
  }

  // Decodes a string constant with a repeating five-character XOR key.
  private static String decodeString(char[] chars) {
    for (int i = 0, l = chars.length; i < l; i++) {
      char ch = chars[i];
      switch (i % 5) {
        case 1: {
          ch ^= 0x2c;
          break;
        }
        case 2: {
          ch ^= 0x6d;
          break;
        }
        case 3: {
          ch ^= 0x51;
          break;
        }
        case 0: {
          ch ^= 0x3d;
          break;
        }
        default: {
          ch ^= 0x32;
        }
      }
      chars[i] = ch;
    }
    // Interning makes each decoded key a single shared String instance.
    return new String(chars).intern();
  }
}
