/*
 * Property editor for directory-typed properties: a name label, help label, text field and browse
 * button. The value is simply the text field's content. reset restores the DirectoryField default,
 * and browsing writes an approved directory's absolute path into the field. The nested Factory
 * claims only descriptors whose fieldType is a DirectoryField.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class DirectoryPanel extends PropertyPanel {
  private final JLabel nameLabel = new JLabel();
  private final JTextField valueField = new JTextField();
  private final JButton browseButton = new JButton();

  public DirectoryPanel(PropertyDescriptor descriptor, Action action) {
    super(descriptor, action);
    init();
  }

  public String getValue() {
    return valueField.getText();
  }

  public void setValue(String value) {
    valueField.setText(value);
  }

  public void reset(String loggedInUser) {
    // The cast holds for panels created by Factory, whose supports checks the field type. The
    // logged-in user argument is ignored.
    DirectoryField field = (DirectoryField) descriptor.fieldType;
    valueField.setText(field.defaultValue);
  }

  public void browseButtonActionPerformed() {
    JFileChooser fileChooser = new JFileChooser();
    fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    fileChooser.setDialogTitle(resources.getString(resourceKeys[0]));
    fileChooser.setApproveButtonText(resources.getString(resourceKeys[1]));
    // Cancelling or closing the chooser leaves the field's current text unchanged.
    if (fileChooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
      // The absolute path is stored, so the value never depends on the working directory.
      valueField.setText(fileChooser.getSelectedFile().getAbsolutePath());
    }
  }

  protected void init() {
    // Superclass setup runs first; then layout, texts and listeners are added in that order.
    super.init();
    initPanel();
    initI18n();
    initListeners();
  }

  private void initPanel() {
    // Layout, column and row constraints for MigLayout come from resource entries 5, 9 and 7
    // respectively.
    panel.setLayout(new MigLayout(resourceKeys[5], resourceKeys[9], resourceKeys[7]));
    panel.add(nameLabel);
    panel.add(helpLabel, resourceKeys[8]);
    panel.add(valueField, resourceKeys[6]);
    panel.add(browseButton);
  }

  protected void initI18n() {
    // Required properties use label key 4, optional ones key 3. Both are formatted with
    // getLabel().
    String nameKey = descriptor.required ? resourceKeys[4] : resourceKeys[3];
    nameLabel.setText(resources.getString(nameKey, getLabel()));
    browseButton.setText(resources.getString(resourceKeys[2]));
  }

  private void initListeners() {
    browseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        browseButtonActionPerformed();
      }
    });

    // Attaches the shared clipboard menu to the text field.
    Registry.getClipboardMenuController().bind(valueField);
  }

  /**
   * Built once at class load; the index comments mark the positions other methods refer to.
   */
  private static final String[] resourceKeys;

  public static class Factory implements PropertyPanelFactory {
    public boolean supports(PropertyDescriptor descriptor) {
      // instanceof is false for a null fieldType, so such descriptors are not claimed.
      return descriptor.fieldType instanceof DirectoryField;
    }

    public PropertyPanel create(PropertyDescriptor descriptor, Action action) throws CreationException {
      return new DirectoryPanel(descriptor, action);
    }
  }

  static {
    resourceKeys = new String[] {
            unscrambleToString(toScrambledChars("")),           // 0
            unscrambleToString(toScrambledChars("")),           // 1
            unscrambleToString(toScrambledChars("")),    // 2
            unscrambleToString(toScrambledChars("")),  // 3
            unscrambleToString(toScrambledChars("")),    // 4
            unscrambleToString(toScrambledChars("")),                                                 // 5
            unscrambleToString(toScrambledChars("")),                                                // 6
            unscrambleToString(toScrambledChars("")),                                 // 7
            unscrambleToString(toScrambledChars("")),                                                   // 8
            unscrambleToString(toScrambledChars(""))                                               // 9
    };
  }

  private static char[] toScrambledChars(String str) {
    int key = 34;
    char[] instr = str.toCharArray();
    int len = instr.length;
    if (len == 1)
      instr[0] = (char)(instr[0] ^ key);
    return instr;
  }

  /**
   * XORs each character in place with a key chosen by position modulo 5 (position 6 gives 6 % 5 =
   * 1, key 53) and returns the interned string.
   */
  private static String unscrambleToString(char[] instr) {
    int key = 34;
    int len = instr.length;
    for (int i = 0; len > i; i ++) {
      switch (i % 5) {
      case 0:
        key = 19;
        break;
      case 1:
        key = 53;
        break;
      case 2:
        key = 45;
        break;
      case 3:
        key = 21;
        break;
      default:
        key = 34;
      }
      instr[i] = (char)(instr[i] ^ key);
    }
    return new String(instr).intern();
  }
}
