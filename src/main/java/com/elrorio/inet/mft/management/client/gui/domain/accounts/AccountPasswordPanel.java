/*
 * Wizard page that collects a password twice in a StandardPanel. initialize lays out two labelled
 * password fields, sets the label texts and the banner, and binds clipboard menus to both fields.
 * isCorrect checks that both entries match; on a mismatch it shows a notification and moves focus
 * to the failing field. getPassword hands the first field's characters to the caller.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.AbstractWizardPanel;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPasswordField;

public final class AccountPasswordPanel
  extends AbstractWizardPanel
{

  /**
   * Resource keys for the two field labels, the error title and the mismatch message.
   */
  protected static final String userLabelKey = xorDecode(toXorChars(""));
  protected static final String passwordLabelKey = xorDecode(toXorChars(""));
  protected static final String errorTitleKey = xorDecode(toXorChars(""));
  protected static final String mismatchMessageKey = xorDecode(toXorChars(""));
  
  /**
   * Width, in columns, of both password fields.
   */
  protected static final int passwordColumns = 15;
  
  private final EventContext eventContext;
  private final JLabel userLabel;
  private final JPasswordField passwordField;
  private final JLabel confirmLabel;
  private final JPasswordField confirmField;
  
  private final String name;
  private final String domainName;
  
  public AccountPasswordPanel(EventContext eventContext, String name, String domainName)
  {
    super(eventContext, new StandardPanel());
    Assert.notNull(eventContext);
    
    this.eventContext = eventContext;
    this.userLabel = new MarkedLabel();
    this.passwordField = new JPasswordField(passwordColumns);
    this.confirmLabel = new MarkedLabel();
    this.confirmField = new JPasswordField(passwordColumns);
    
    this.name = name;
    this.domainName = domainName;
    
    initialize();
  }

  /**
   * JPasswordField returns a fresh char array on each call, so the caller can clear it without
   * touching the field.
   */
  public char[] getPassword()
  {
    return passwordField.getPassword();
  }

  /**
   * Compares the two char arrays with Arrays.equals, so two empty fields count as matching and
   * give true. On a mismatch, ComponentVerifier throws with passwordField as the component and the
   * mismatch key as the message.
   */
  public boolean isCorrect() {
    try {
      ComponentVerifier.isTrue(Arrays.equals(getPassword(), confirmField
          .getPassword()), passwordField, mismatchMessageKey);
      return true;
    } catch (VerificationException e) {
      new Notification(eventContext, errorTitleKey, e.getMessage())
          .show();
      e.getComponent().requestFocus();
    }
    return false;
  }

  public String getDomainName() {
    return domainName;
  }

  public String toString() {
    return name;
  }

  private void applyTexts() {
    // The first field's label uses userLabelKey, and the confirmation field's label uses
    // passwordLabelKey.
    userLabel.setText(new StringResource(eventContext, userLabelKey)
        .toString());
    confirmLabel
        .setText(new StringResource(eventContext, passwordLabelKey)
            .toString());
    // The inherited banner shows the account name and the domain.
    banner.showMessage(name, domainName);
  }
  
  private void initialize() {
    layoutFields();
    applyTexts();
    bindClipboardMenus();
  }

  private void bindClipboardMenus() {
    Registry.getClipboardMenuController().bind(passwordField);
    Registry.getClipboardMenuController().bind(confirmField);
  }

  private void layoutFields() {
    // The cast relies on contentPanel being the StandardPanel passed to the superclass
    // constructor. finish is called only after both fields are added.
    StandardPanel panel = (StandardPanel) contentPanel;
    panel.addTextField(userLabel, passwordField);
    panel.addTextField(confirmLabel, confirmField);
    panel.finish();
    panel.setBorder(UITools.createRecommendedBorder());
  }
  
  /**
   * Prepares characters for xorDecode; a one-character string first gets an extra XOR.
   */
  private static char[] toXorChars(String s) {
    char[] x = s.toCharArray();
    if (x.length == 1)
      x[0] ^= 40;

    return x;
  }

  /**
   * XORs each character with a five-value key repeated by index, then interns the result.
   */
  private static String xorDecode(char[] x) {
    for (int i = 0, length = x.length; i < length; i++)
      x[i] ^= (char) (new int[] { 40, 119, 5, 78, 40 }[i % 5]);

    return new String(x).intern();
  }
}
