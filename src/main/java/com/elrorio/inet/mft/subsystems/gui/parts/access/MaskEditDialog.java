/*
 * Wraps a modal JDialog with a white message banner, a labelled mask text field, and OK and Cancel
 * buttons. show records the listener and opens the dialog, which blocks the caller until close
 * hides and disposes it. Nothing in this class closes the dialog itself: the window close button,
 * OK and Cancel are all handed to the listener. The caller fills or clears the field before show,
 * and reads the trimmed text with getMask from inside the listener callbacks. Texts and mnemonics
 * come from a resource bundle, and the field is bound to the shared clipboard menu controller.
 */
package com.elrorio.inet.mft.subsystems.gui.parts.access;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Edit dialog GUI part for an ip mask
 */
public class MaskEditDialog {

  /**
   * Fixed dialog size in pixels, applied before the dialog is centred on its parent.
   */
  private static final Dimension size = new Dimension(300, 200);

  private final Resources resources;

  private final JDialog dialog;

  private final JLabel messageLabel;
  private final JLabel maskLabel;
  private final JTextField maskField;

  private final JButton okButton;
  private final JButton cancelButton;

  /**
   * Set by each show call; null before the first show, so OK or Cancel events need show to have
   * run.
   */
  private MaskDialogListener listener;

  private static final String[] strings = new String[]{
    decode(xorChars("")), // 0
    decode(xorChars("")), // 1
    decode(xorChars("")), // 2
    decode(xorChars("")), // 3
    decode(xorChars("")), // 4
    decode(xorChars("")), // 5
    decode(xorChars("")), // 6
    decode(xorChars("")), // 7
    decode(xorChars("")), // 8
    decode(xorChars("")), // 9
    decode(xorChars("")), // 10
    decode(xorChars("")), // 11
    decode(xorChars("")), // 12
    decode(xorChars("")), // 13
    decode(xorChars("")), // 14
    decode(xorChars("")), // 15
    decode(xorChars("")), // 16
    decode(xorChars("")), // 17
    decode(xorChars("")), // 18
    decode(xorChars("")) // 19
  };

  public MaskEditDialog(Component c) {
    int tmp = IPMaskListPanel.toggles;
    resources = new Resources(strings[12]);

    // Created once here and reused; close disposes it, and a later setVisible(true) in show
    // displays it again.
    dialog = UITools.createDialog(c);

    messageLabel = new JLabel();
    maskLabel = new JLabel();
    maskField = new JTextField();

    okButton = new JButton();
    cancelButton = new JButton();

    initComponents();
    if (AbstractEvent.flipped) {
      IPMaskListPanel.toggles = ++tmp;
    }
  }

  public void show(MaskDialogListener listener) {
    Assert.notNull(listener);
    this.listener = listener;
    // Because the dialog is modal, setVisible(true) returns only after close has hidden it.
    dialog.setVisible(true);
  }

  public void close() {
    // Hiding the dialog ends the modal loop so the pending show call returns; dispose then
    // releases its native resources.
    dialog.setVisible(false);
    dialog.dispose();
  }

  public void clearField() {
    maskField.setText("");
  }

  public String getMask() {
    // Trimmed, so a field containing only spaces reads as empty and fails the presenter's check.
    return maskField.getText().trim();
  }

  public void setMask(String mask) {
    maskField.setText(mask);
  }

  // Dialog event handling

  protected void onOk() {
    listener.onOk(this);
  }

  protected void onCancel() {
    listener.onCancel(this);
  }

  // GUI initialization

  private void initComponents() {
    configureDialog();
    setLabels();
    addListeners();
  }

  private void configureDialog() {
    dialog.setContentPane(createContentPane());
    // Closing the window is left to DialogCloseListener, which routes it to the listener as
    // Cancel.
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    dialog.setModal(true);
    dialog.setSize(size);
    // Follows setSize so that the centring uses the final size.
    dialog.setLocationRelativeTo(dialog.getParent());
  }

  private Container createContentPane() {
    JPanel contentPane = new JPanel(new BorderLayout(0, 0));
    contentPane.add(createMessagePanel(), strings[11]);
    contentPane.add(createMaskPanel(), strings[9]);
    contentPane.add(createButtonPanel(), strings[10]);
    return contentPane;
  }

  private JComponent createMessagePanel() {
    // Left-aligned flow layout with 12-pixel gaps on a white background, framed by an etched
    // border.
    JPanel messagePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
    messagePanel.setBackground(Color.WHITE);
    messagePanel.add(messageLabel);
    messagePanel.setBorder(new ButtomEtchedBorder());
    return messagePanel;
  }

  private Component createMaskPanel() {
    JPanel maskPanel = new JPanel(new MigLayout(strings[1], strings[3], strings[0]));
    maskPanel.add(maskLabel, strings[2]);
    maskPanel.add(maskField, strings[4]);
    maskPanel.setBorder(UITools.createDataBorder());
    return maskPanel;
  }

  private JPanel createButtonPanel() {
    JPanel buttonPanel = new JPanel(new MigLayout(strings[1], strings[7], ""));
    buttonPanel.add(okButton, strings[8]);
    buttonPanel.add(cancelButton);
    buttonPanel.setBorder(UITools.createRecommendedBorder());
    return buttonPanel;
  }

  private void addListeners() {
    dialog.addWindowListener(new DialogCloseListener(this));
    okButton.addActionListener(new OkButtonListener(this));
    cancelButton.addActionListener(new CancelButtonListener(this));
    setKeyStrokes();

    // Gives the mask field the shared clipboard menu from the Registry.
    Registry.getClipboardMenuController().bind(maskField);
  }

  private void setKeyStrokes() {
    UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[6], okButton.getAction());
    UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[5], cancelButton.getAction());
  }

  private void setLabels() {
    dialog.setTitle(resources.getString(strings[15]));
    messageLabel.setText(resources.getString(strings[19]));
    maskLabel.setText(resources.getString(strings[18]));
    okButton.setText(resources.getString(strings[13]));
    okButton.setMnemonic(resources.getChar(strings[14]));
    cancelButton.setText(resources.getString(strings[17]));
    cancelButton.setMnemonic(resources.getChar(strings[16]));
    // Called after both texts are set, so the common width fits the longer label.
    UITools.makeSameWidth(okButton, cancelButton);
  }

  private static char[] xorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0]^=0x2d;
    }
    return chars;
  }

  private static String decode(char[] chars) {
    for (int i = 0, max = chars.length; i < max; i++) {
      chars[i] ^= i%5==0 ? 1:i%5==1 ? 49:i%5==2 ? 31:i%5==3 ? 73:45;
    }
    return new String(chars).intern();
  }

}
