/*
 * Builds a form tab with a page-count combo box, host and path text fields, an expiry spinner
 * counted in minutes, and three check boxes. The getters and setters read and write those widgets
 * directly, and only the expiry value is converted, between milliseconds and whole minutes. No
 * listeners are attached, so callers pull values whenever they need them. The constructor builds
 * the entire form: renderer, layout, texts from the resource bundle, and clipboard menus for the
 * two text fields.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.UITools;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class CacheSettingsPanel
  implements TabProvider
{
  /**
   * One minute in milliseconds, 60 × 1000.
   */
  private static final long MILLIS_PER_MINUTE = 60000L;
  /**
   * All label and check box texts are resolved from this bundle, using keys from the static string
   * table.
   */
  final Resources resources = new Resources(encodedStrings[0]);
  private final JPanel panel = new JPanel();
  private final JLabel pagesLabel = new JLabel();
  private final JComboBox pagesCombo = new JComboBox();
  private final JLabel hostLabel = new JLabel();
  private final JTextField hostField = new JTextField();
  private final JLabel pathLabel = new JLabel();
  private final JTextField pathField = new JTextField();
  private final JLabel expiryLabel = new JLabel();
  private final IntegerSpinner expirySpinner = new IntegerSpinner(1L, 999L, 1L, 30L);
  private final JLabel optionsLabel = new JLabel();
  private final JCheckBox enabledBox = new JCheckBox();
  private final JCheckBox compressBox = new JCheckBox();
  private final JCheckBox secureBox = new JCheckBox();
  private static final String[] encodedStrings = {decodeString(prepareChars("")),
    decodeString(prepareChars("")),
    decodeString(prepareChars("")),
    decodeString(prepareChars("")),
    decodeString(prepareChars("")),
    decodeString(prepareChars("")),
    decodeString(prepareChars("")),
    decodeString(prepareChars("")),
    decodeString(prepareChars("")),
    decodeString(prepareChars("")), decodeString(prepareChars("")),
    decodeString(prepareChars("")), decodeString(prepareChars("")),
    decodeString(prepareChars("")), decodeString(prepareChars("")),
    decodeString(prepareChars("")), decodeString(prepareChars(""))};
  
  public CacheSettingsPanel() { boolean bln = CacheSettingsEditor.breakFlag;
    buildUi();
    if (AbstractEvent.flipped) { CacheSettingsEditor.breakFlag = !bln;
    }
  }
  
  public String getTitle()
  {
    return this.resources.getString(encodedStrings[9]);
  }
  
  public JComponent build()
  {
    return this.panel;
  }
  
  /**
   * A null array fails on its length; an empty array leaves the combo box empty. Otherwise the
   * first value added becomes the selection automatically.
   */
  public void setPageOptions(Integer[] paramArrayOfInteger) {
    boolean bln = CacheSettingsEditor.breakFlag;
    this.pagesCombo.removeAllItems();
    Integer[] arrayOfInteger = paramArrayOfInteger;int i = arrayOfInteger.length; for (int j = 0; j < i;) { Integer localInteger = arrayOfInteger[j];
      
      this.pagesCombo.addItem(localInteger);
      j++;if (bln) { break;
      }
    }
  }
  
  public int getPages() {
    // Unboxing throws NullPointerException when nothing is selected, for example before
    // setPageOptions has been called or after it received an empty array.
    return ((Integer)this.pagesCombo.getSelectedItem()).intValue();
  }
  
  public void setPages(int paramInt) {
    // The boxed value matches an option by equals; a count that is not among the options is
    // rejected by the non-editable combo box, and the previous selection remains.
    this.pagesCombo.setSelectedItem(Integer.valueOf(paramInt));
  }
  
  public String getHost() {
    return this.hostField.getText();
  }
  
  public void setHost(String paramString) {
    this.hostField.setText(paramString);
  }
  
  public String getPath() {
    return this.pathField.getText();
  }
  
  public void setPath(String paramString) {
    this.pathField.setText(paramString);
  }
  
  public long getExpiryMillis() {
    // Minutes are converted to milliseconds, so a spinner value of 30 yields 1,800,000.
    return this.expirySpinner.getLongValue() * 60000L;
  }
  
  public void setExpiryMillis(long paramLong) {
    // Integer division truncates toward zero: 90,000 ms becomes 1 minute and 59,999 ms becomes 0,
    // so a value that is not a whole number of minutes does not round-trip through
    // getExpiryMillis.
    this.expirySpinner.setLongValue(paramLong / 60000L);
  }
  
  /**
   * This reads only the enabled check box; the class is not a Component, so the panel itself is
   * never enabled or disabled through these methods.
   */
  public boolean isEnabled() {
    return this.enabledBox.isSelected();
  }
  
  public void setEnabled(boolean paramBoolean) {
    this.enabledBox.setSelected(paramBoolean);
  }
  
  public boolean isCompressed() {
    return this.compressBox.isSelected();
  }
  
  public void setCompressed(boolean paramBoolean) {
    this.compressBox.setSelected(paramBoolean); }
  
  public boolean isSecure() {
    return this.secureBox.isSelected();
  }
  
  public void setSecure(boolean paramBoolean) {
    this.secureBox.setSelected(paramBoolean);
  }
  
  /**
   * Each step works on the component fields, which are already created by their initialisers when
   * the constructor calls this.
   */
  private void buildUi() {
    initRenderers();
    layoutComponents();
    setLabels();
    bindClipboard();
  }
  
  private void initRenderers() {
    this.pagesCombo.setRenderer(new WebDisplayCellRenderer(this, null));
  }
  
  private void layoutComponents() {
    // The constraints that follow pair each label with its field, in add order, to form the rows
    // of the form.
    this.panel.setLayout(
      new MigLayout(encodedStrings[10], encodedStrings[13], encodedStrings[12]));
    
    this.panel.add(this.pagesLabel);
    this.panel.add(this.pagesCombo, encodedStrings[16]);
    
    this.panel.add(this.hostLabel);
    this.panel.add(this.hostField, encodedStrings[11]);
    
    this.panel.add(this.pathLabel);
    this.panel.add(this.pathField, encodedStrings[11]);
    
    this.panel.add(this.expiryLabel);
    this.panel.add(this.expirySpinner, encodedStrings[15]);
    
    // The options label is followed by the three check boxes, which all share the same cell
    // constraint.
    this.panel.add(this.optionsLabel, encodedStrings[14]);
    this.panel.add(this.enabledBox, encodedStrings[11]);
    this.panel.add(this.compressBox, encodedStrings[11]);
    this.panel.add(this.secureBox, encodedStrings[11]);
    
    this.panel.setBorder(UITools.createRecommendedBorder());
  }
  
  private void setLabels() {
    this.pagesLabel.setText(this.resources.getString(encodedStrings[8]));
    this.hostLabel.setText(this.resources.getString(encodedStrings[2]));
    this.pathLabel.setText(this.resources.getString(encodedStrings[7]));
    this.expiryLabel.setText(this.resources.getString(encodedStrings[1]));
    this.optionsLabel.setText(this.resources.getString(encodedStrings[6]));
    this.enabledBox.setText(this.resources.getString(encodedStrings[3]));
    this.compressBox.setText(this.resources.getString(encodedStrings[5]));
    this.secureBox.setText(this.resources.getString(encodedStrings[4]));
  }
  
  private void bindClipboard() {
    // The clipboard menu controller is fetched from Registry during construction, so it must be
    // reachable before any panel is created.
    Registry.getClipboardMenuController().bind(this.hostField);
    Registry.getClipboardMenuController().bind(this.pathField);
  }
  
  private static char[] prepareChars(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    if (arrayOfChar.length == 1) { arrayOfChar[0] = ((char)(arrayOfChar[0] ^ 't'));
    }
    return arrayOfChar;
  }
  
  // XOR-decodes an obfuscated string constant with a repeating five-character key
  private static String decodeString(char[] paramArrayOfChar)
  {
    char[] arrayOfChar = paramArrayOfChar;
    int i = 0;
    while (i < arrayOfChar.length) {
      arrayOfChar[i] = ((char)(arrayOfChar[i] ^ "1'>Qt".charAt(i % 5)));
      
      i++;
    }
    return new String(arrayOfChar).intern();
  }
}
