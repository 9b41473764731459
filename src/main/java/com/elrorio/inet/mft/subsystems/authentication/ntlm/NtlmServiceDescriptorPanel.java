/*
 * Swing editor panel for an NtlmServiceDescriptor, with host and Windows domain text fields, a
 * checkbox paired with an account-template combo box, and an action button backed by
 * AuthenticationServiceAction. The constructor lays out the panel, sets label texts and binds to
 * AccountTemplateEvent on the event context. onAccountTemplatesChanged refills the combo box for
 * events whose name equals the panel's context id, then reselects the stored descriptor's
 * template. selectService loads a descriptor into the fields, getService builds a new descriptor
 * from them, isCorrect checks that host and domain are filled, and applyChanges unbinds the
 * listener. Visible texts come from a Resources bundle, looked up through the static texts table.
 */
package com.elrorio.inet.mft.subsystems.authentication.ntlm;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.ServiceSelector;
import com.elrorio.inet.mft.management.client.gui.domain.authentication.panels.AuthenticationServiceAction;
import com.elrorio.inet.mft.management.client.gui.events.AccountTemplateEvent;
import com.elrorio.inet.mft.management.client.gui.events.AccountTemplateEventHandler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class NtlmServiceDescriptorPanel extends ContextPanel
  implements ServiceSelector, AccountTemplateEventHandler {

  /**
   * Resources bundle named by texts[13]; this instance initializer can rely on texts because
   * static initialization finishes before any instance is built.
   */
  private final Resources resources = (new Resources(NtlmServiceDescriptorPanel.texts[13]));
  /**
   * Compared with AccountTemplateEvent names so that only template updates meant for this panel
   * are applied.
   */
  private final String contextId;

  private final JLabel hostLabel;
  private final JTextField hostField;
  private final JLabel domainLabel;
  private final JTextField domainField;
  private final JCheckBox templateCheckBox;
  private final JComboBox accountTemplateComboBox;
  private final JButton actionButton;

  /**
   * Descriptor last supplied through the constructor or selectService; while it is null, template
   * events only refill the combo box.
   */
  private NtlmServiceDescriptor descriptor;

  /**
   * Strings used both as resource keys and as layout constraints, looked up by index across the
   * class.
   */
  private static final String[] texts =
    new String[]{decryptString(xorKeyChars("")), decryptString(xorKeyChars("")),
      decryptString(xorKeyChars("")), decryptString(xorKeyChars("")),
      decryptString(xorKeyChars("")), decryptString(xorKeyChars("")),
      decryptString(xorKeyChars("")), decryptString(xorKeyChars("")), decryptString(
      xorKeyChars("")), decryptString(xorKeyChars("")), decryptString(xorKeyChars("")),
      decryptString(xorKeyChars("")), decryptString(xorKeyChars("")), decryptString(
      xorKeyChars("")), decryptString(xorKeyChars("")), decryptString(xorKeyChars(
      "")),
      decryptString(xorKeyChars(""))};

  public NtlmServiceDescriptorPanel(EventContext eventcontext, String s) {
    super(eventcontext);
    int flags = NtlmServiceDescriptor.defaultFlags;
    // contextId is dereferenced in onAccountTemplatesChanged, so it is checked here before
    // anything else is built.
    Assert.notNull(s);
    this.contextId = s;

    hostLabel = new MarkedLabel();
    hostField = new JTextField();
    domainLabel = new MarkedLabel();
    domainField = new JTextField();
    templateCheckBox = new JCheckBox();
    accountTemplateComboBox = (new JComboBox());
    // The action is given this panel, which implements ServiceSelector.
    actionButton = (new JButton(
      new AuthenticationServiceAction(context, this)));
    // Components are created first because initialize places them and updateTexts sets their
    // labels.
    initialize();
    bindEvents();
    if (AbstractEvent.flipped) {
      flags++;
      NtlmServiceDescriptor.defaultFlags = flags;
    }
  }

  public NtlmServiceDescriptorPanel(EventContext eventcontext, String s,
    NtlmServiceDescriptor NtlmServiceDescriptor) {
    this(eventcontext, s);
    // Stored after the delegated constructor so that a later template event can reselect this
    // descriptor's template; the text fields are not filled here.
    this.descriptor = NtlmServiceDescriptor;
  }

  public boolean matches(ServiceDescriptor servicedescriptor) {
    // Uses instanceof, so subclasses also match, unlike the exact class check in
    // NtlmAuthenticationService2.supports.
    return (servicedescriptor instanceof NtlmServiceDescriptor);
  }

  public ServiceDescriptor getService() {
    // Builds a fresh descriptor on each call; the template name is the selected item's toString
    // when the checkbox is ticked, otherwise null.
    return (new NtlmServiceDescriptor(hostField.getText(), domainField
      .getText(),
      templateCheckBox.isSelected() ? accountTemplateComboBox
        .getSelectedItem().toString() : null));
  }

  public void selectService(ServiceDescriptor servicedescriptor) {
    // The cast expects an NtlmServiceDescriptor; any other type throws ClassCastException.
    descriptor = (NtlmServiceDescriptor) servicedescriptor;
    hostField.setText(descriptor.getHost());
    domainField.setText(descriptor.getWindowsDomain());
    // Also ticks or clears the template checkbox, depending on whether the name is found among the
    // current combo items.
    selectAccountTemplate(descriptor.getAccountTemplate());
  }

  public void applyChanges() {
    // Applying changes only stops listening for template events; it copies no field values into
    // descriptor.
    unbindEvents();
  }

  /**
   * Host is checked before domain, so when both are empty only the host message appears; on
   * failure the exception shows its error with the texts[14] resource and false is returned.
   */
  public boolean isCorrect() {
    try {
      ComponentVerifier.notEmpty(hostField,
        resources.getString(NtlmServiceDescriptorPanel.texts[15]));
      ComponentVerifier.notEmpty(domainField,
        resources.getString(NtlmServiceDescriptorPanel.texts[16]));
      return true;

    } catch (VerificationException verificationexception) {
      verificationexception.showError(resources
        .getString(NtlmServiceDescriptorPanel.texts[14]));

      return false;
    }
  }

  public void onAccountTemplatesChanged(AccountTemplateEvent accounttemplateevent) {
    // Events for other context ids are ignored, so several panels can share one event context.
    if (!(contextId.equals(accounttemplateevent.getName()))) {
      return;
    }
    // Replacing the model drops the previous selection, which is why the stored template is
    // reselected below.
    accountTemplateComboBox
      .setModel(new DefaultComboBoxModel(accounttemplateevent.getTemplates()));
    if (descriptor != null) {
      selectAccountTemplate(descriptor.getAccountTemplate());
    }
  }

  @Override
  public String toString() {
    return (resources.getString(NtlmServiceDescriptorPanel.texts[0]));
  }

  private void bindEvents() {
    context.bind(AccountTemplateEvent.class, this);
  }

  private void unbindEvents() {
    context.unbind(AccountTemplateEvent.class, this);
  }

  /**
   * Reads the host, domain and checkbox texts from resources; initialize calls it once during
   * construction.
   */
  protected void updateTexts() {
    hostLabel
      .setText(resources.getString(NtlmServiceDescriptorPanel.texts[3]));
    domainLabel
      .setText(resources.getString(NtlmServiceDescriptorPanel.texts[1]));
    templateCheckBox.setText(resources
      .getString(NtlmServiceDescriptorPanel.texts[2]));
  }

  private void initialize() {
    // Layout adds the components first, then the texts are set, then clipboard menus are bound to
    // the two text fields.
    layoutPanel();
    updateTexts();
    bindClipboardMenus();
  }

  private void bindClipboardMenus() {
    Registry.getClipboardMenuController().bind(hostField);
    Registry.getClipboardMenuController().bind(domainField);
  }

  private void layoutPanel() {
    setLayout(new BorderLayout());
    // The scrollable fields panel and the button panel go into the BorderLayout regions given by
    // texts[11] and texts[12].
    add(new JScrollPane(createFieldsPanel()),
      NtlmServiceDescriptorPanel.texts[11]);
    add(createButtonPanel(), NtlmServiceDescriptorPanel.texts[12]);
  }

  private JPanel createFieldsPanel() {
    JPanel jpanel = new JPanel(new MigLayout(
      NtlmServiceDescriptorPanel.texts[4],
      NtlmServiceDescriptorPanel.texts[10],
      NtlmServiceDescriptorPanel.texts[9]));

    jpanel.add(hostLabel);
    jpanel.add(hostField, NtlmServiceDescriptorPanel.texts[8]);
    jpanel.add(domainLabel);
    jpanel.add(domainField, NtlmServiceDescriptorPanel.texts[8]);
    // EnablingController receives the checkbox and the combo box, and the checkbox starts out
    // ticked.
    new EnablingController(templateCheckBox,
      new JComponent[]{accountTemplateComboBox});
    templateCheckBox.setSelected(true);
    jpanel.add(templateCheckBox,
      NtlmServiceDescriptorPanel.texts[7]);
    jpanel.add(accountTemplateComboBox);
    jpanel.setBorder(UITools.createRecommendedBorder());

    return jpanel;
  }

  private JPanel createButtonPanel() {
    JPanel jpanel = new JPanel(new MigLayout(
      NtlmServiceDescriptorPanel.texts[4],
      NtlmServiceDescriptorPanel.texts[5],
      ""));

    jpanel.add(actionButton,
      NtlmServiceDescriptorPanel.texts[6]);

    // Leaves a 12-pixel gap above the button row and no padding on the other sides.
    jpanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
    return jpanel;
  }

  /**
   * Compares combo items, cast to AccountTemplate, with s by name; a match ticks the checkbox and
   * selects that index, otherwise the checkbox is cleared; a null s finds no match because equals
   * is called on the item's name.
   */
  private void selectAccountTemplate(String s) {
    int i;
    i = NtlmServiceDescriptor.defaultFlags;
    for (int j = 0, k = accountTemplateComboBox.getItemCount(); j < k; j++) {
      if (((AccountTemplate) accountTemplateComboBox.getItemAt(j))
        .getName().equals(s)) {
        templateCheckBox.setSelected(true);
        accountTemplateComboBox.setSelectedIndex(j);
        return;
      }
      if (i != 0) {
        break;
      }
    }

    templateCheckBox.setSelected(false);
  }

  /**
   * A one-character input is XORed with 4; any other input comes back unchanged as a char array.
   */
  private static char[] xorKeyChars(String stringx) {
    char[] achar = stringx.toCharArray();
    if (achar.length == 1) {
      achar[0] = (char) (achar[0] ^ 4);
    }

    return achar;
  }

  // Decodes an embedded string constant with a rotating XOR key.
  private static String decryptString(char[] achar) {
    int j;
    char c;
    j = achar.length;

    // The key cycles by index mod 5 through 120, 69, 19, 69 and 4, so indices 0 and 5 both use
    // 120.
    for (int j1 = 0; ((j = j) > j1); j1++) {
      c = 0;

      switch (j1 % 5) {
        case 0:
          c = 120;
          break;
        case 1:
          c = 69;
          break;
        case 2:
          c = 19;
          break;
        case 3:
          c = 69;
          break;
        default:
          c = 4;
          break;
      }
      achar[j1] = (char) (achar[j1] ^ c);
    }

    return (new String(achar)).intern();
  }
}
