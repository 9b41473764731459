/*
 * Builds the settings tab for ad hoc email transfer options: two checkboxes, a protection type
 * combo, three spinners for a link expiry range (lower bound, upper bound, step) and a spinner for
 * the default maximum downloads. The constructor creates every widget first, then buildUi styles,
 * lays out, labels and wires them. The controller moves values in and out through the getter and
 * setter pairs. The expiry spinners are kept consistent by updateSpinnerBounds, which runs from
 * change listeners on the two bound spinners and from setLinkExpiresRange.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import com.elrorio.inet.mft.management.common.LinkExpiresRange;
import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.UITools;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class EmailAdvancedOptionsPanel implements TabProvider {

  /**
   * Only the protection types 1 and 2 are offered. The combo is not editable, so
   * setPasswordProtectionType with any other value leaves the current selection unchanged.
   */
  private static final Integer[] choices = new Integer[] { Integer.valueOf(1), Integer.valueOf(2) };

  final Resources resources;
  private final JPanel panel;
  private final JCheckBox enableAdHocCheckBox;
  private final TitledBorder border;
  private final JCheckBox enablePasswordCheckBox;
  private final JComboBox protectionTypeCombo;
  private final JLabel lowerBoundLabel;
  private final IntegerSpinner lowerBoundSpinner;
  private final JLabel upperBoundLabel;
  private final IntegerSpinner upperBoundSpinner;
  private final JLabel stepLabel;
  private final IntegerSpinner stepSpinner;
  private final JLabel protectionTypeLabel;
  private final JLabel maxDownloadsLabel;
  private final IntegerSpinner maxDownloadsSpinner;
  /**
   * Resource keys and layout constraint strings, addressed by position: index 9 names the bundle,
   * 8 is the tab title, 10 to 18 are MigLayout constraints and the rest are label texts.
   */
  private static final String[] labelKeys;

  static {
    labelKeys = new String[] { decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
        decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
        decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
        decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")) };
  }

  public EmailAdvancedOptionsPanel() {
    super();
    int counter = PropertiesTablePanel.flag;
    // The bundle name comes from labelKeys[9]. Class initialization runs the static block before
    // any constructor, so the array is already filled here.
    resources = new Resources(labelKeys[9]);

    panel = new JPanel();
    enableAdHocCheckBox = new JCheckBox();
    // The border title starts empty; applyTexts sets it later from the bundle.
    border = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "");
    enablePasswordCheckBox = new JCheckBox();
    protectionTypeCombo = new JComboBox(choices);
    lowerBoundLabel = new JLabel();
    lowerBoundSpinner = new IntegerSpinner(1L, 90L, 1L, 5L);
    upperBoundLabel = new JLabel();
    upperBoundSpinner = new IntegerSpinner(1L, 90L, 1L, 90L);
    stepLabel = new JLabel();
    stepSpinner = new IntegerSpinner(1L, 90L, 1L, 5L);
    protectionTypeLabel = new JLabel();
    maxDownloadsLabel = new JLabel();
    maxDownloadsSpinner = new IntegerSpinner(1L, 10000L, 1L, 5L);
    // buildUi must run after every widget field is assigned, because each of its steps reads those
    // fields.
    buildUi();
    if (AbstractEvent.flag) {
      counter++;
      PropertiesTablePanel.flag = counter;
    }
  }

  public String getTitle() {
    return resources.getString(labelKeys[8]);
  }

  public JComponent build() {
    return panel;
  }

  public boolean isEnableAdHocTransfer() {
    return enableAdHocCheckBox.isSelected();
  }

  public void setEnableAdHocTransfer(boolean enableAdHocTransfer) {
    enableAdHocCheckBox.setSelected(enableAdHocTransfer);
  }

  public boolean isEnablePasswordProtection() {
    return enablePasswordCheckBox.isSelected();
  }

  public void setEnablePasswordProtection(boolean enablePasswordProtection) {
    enablePasswordCheckBox.setSelected(enablePasswordProtection);
  }

  public int getPasswordProtectionType() {
    // The combo model holds only the Integer values from choices, so the selected item unboxes
    // directly to 1 or 2.
    return ((Integer) protectionTypeCombo.getSelectedItem()).intValue();
  }

  public void setPasswordProtectionType(int passwordProtectionType) {
    protectionTypeCombo.setSelectedItem(Integer.valueOf(passwordProtectionType));
  }

  public LinkExpiresRange getLinkExpiresRange() {
    // Builds a new range from the spinners' current values on each call. For example, lower 5,
    // upper 90 and step 5 give LinkExpiresRange(5, 90, 5).
    return new LinkExpiresRange(lowerBoundSpinner.getIntValue(), upperBoundSpinner.getIntValue(), stepSpinner.getIntValue());
  }

  public void setLinkExpiresRange(LinkExpiresRange linkExpiresRange) {
    // A null range leaves all three spinners at their current values.
    if (linkExpiresRange != null) {
      lowerBoundSpinner.setIntValue(linkExpiresRange.getLowerBound());
      upperBoundSpinner.setIntValue(linkExpiresRange.getUpperBound());
      stepSpinner.setIntValue(linkExpiresRange.getStep());
      // Limits are recomputed only once all three values are in place, so a step larger than the
      // new gap gets clamped.
      updateSpinnerBounds();
    }
  }

  public int getMaxDownloadsDefault() {
    return maxDownloadsSpinner.getIntValue();
  }

  public void setMaxDownloadsDefault(int maxDownloadsDefault) {
    maxDownloadsSpinner.setIntValue(maxDownloadsDefault);
  }

  private void buildUi() {
    setupRenderer();
    layoutPanel();
    applyTexts();
    bindListeners();
  }

  private void setupRenderer() {
    protectionTypeCombo.setRenderer(new ContextCellRenderer(this));
  }

  private void layoutPanel() {
    panel.setLayout(new MigLayout(labelKeys[16], labelKeys[17]));
    panel.add(enableAdHocCheckBox);
    panel.add(createOptionsPanel(), labelKeys[18]);
    panel.setBorder(UITools.createRecommendedBorder());
  }

  private void bindListeners() {
    // The combo depends on both checkboxes. One binding ties it to the ad hoc box with a condition
    // on the password box, and another ties it to the password box alone.
    Enabler.bind(enableAdHocCheckBox, lowerBoundSpinner, upperBoundSpinner, stepSpinner, maxDownloadsSpinner, enablePasswordCheckBox);
    Enabler.bindWithCondition(enableAdHocCheckBox, new Enabler.BoxSelectedCondition(enablePasswordCheckBox), protectionTypeCombo);
    Enabler.bind(enablePasswordCheckBox, protectionTypeCombo);
    // Only the lower and upper spinners get listeners. The step spinner is held in range by the
    // maximum that updateSpinnerBounds gives it.
    lowerBoundSpinner.addChangeListener(new LowerBoundChangeListener(this));
    upperBoundSpinner.addChangeListener(new UpperBoundChangeListener(this));
  }

  private void applyTexts() {
    enableAdHocCheckBox.setText(resources.getString(labelKeys[2]));
    border.setTitle(resources.getString(labelKeys[4]));
    enablePasswordCheckBox.setText(resources.getString(labelKeys[5]));
    lowerBoundLabel.setText(resources.getString(labelKeys[0]));
    upperBoundLabel.setText(resources.getString(labelKeys[1]));
    stepLabel.setText(resources.getString(labelKeys[3]));
    protectionTypeLabel.setText(resources.getString(labelKeys[7]));
    maxDownloadsLabel.setText(resources.getString(labelKeys[6]));
  }

  /**
   * The lower spinner's maximum becomes the upper value, and a lower value above it is pulled down
   * to it. The step maximum is the gap between upper and lower, or 1 when they are equal, so it is
   * never 0. Example: lower 5, upper 30, step 40 gives a step maximum of 25, and the step is set
   * to 25. Lower 30 with upper 30 gives a maximum of 1, so the step becomes 1.
   */
  final void updateSpinnerBounds() {
    int lowerBound = lowerBoundSpinner.getIntValue();
    int upperBound = upperBoundSpinner.getIntValue();
    int step = stepSpinner.getIntValue();
    lowerBoundSpinner.setMaxValue(upperBound);
    if (lowerBound > upperBound) {
      // The local copy is updated as well, so the step maximum below uses the clamped lower value.
      lowerBoundSpinner.setIntValue(upperBound);
      lowerBound = upperBound;
    }
    int maxStep = upperBound != lowerBound ? upperBound - lowerBound : 1;
    stepSpinner.setMaxValue(maxStep);
    if (step > maxStep) {
      stepSpinner.setIntValue(maxStep);
    }
  }

  private JPanel createOptionsPanel() {
    // The three-argument MigLayout constructor takes layout, column and row constraints, so
    // labelKeys[11], [14] and [10] fill those roles in that order.
    JPanel optionsPanel = new JPanel(new MigLayout(labelKeys[11], labelKeys[14], labelKeys[10]));
    optionsPanel.add(lowerBoundLabel);
    optionsPanel.add(lowerBoundSpinner, labelKeys[12]);
    optionsPanel.add(upperBoundLabel);
    optionsPanel.add(upperBoundSpinner);
    optionsPanel.add(stepLabel);
    optionsPanel.add(stepSpinner);
    // The protection type label is added here but its combo only at the end, so their positions
    // come from the constraint strings rather than from adjacency.
    optionsPanel.add(protectionTypeLabel, labelKeys[13]);
    optionsPanel.add(maxDownloadsLabel);
    optionsPanel.add(maxDownloadsSpinner, labelKeys[15]);
    optionsPanel.add(enablePasswordCheckBox);
    optionsPanel.add(protectionTypeCombo, labelKeys[15]);
    // The compound border places the titled etched border outside the standard padding.
    optionsPanel.setBorder(BorderFactory.createCompoundBorder(border, UITools.createRecommendedBorder()));
    return optionsPanel;
  }

  // Applies the single-character key to one-character inputs before decoding.
  private static char[] xorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 2;
    }
    return chars;
  }

  // Decodes a string constant with a repeating five-character XOR key.
  private static String decodeString(char[] chars) {
    for (int i = 0, l = chars.length; i < l; i++) {
      char ch = chars[i];
      switch (i % 5) {
        case 1: {
          ch ^= 0x39;
          break;
        }
        case 2: {
          ch ^= 0x19;
          break;
        }
        case 3: {
          ch ^= 0x23;
          break;
        }
        case 0: {
          ch ^= 0x4;
          break;
        }
        default: {
          ch ^= 0x2;
        }
      }
      chars[i] = ch;
    }
    // Interning makes each decoded key a single shared String instance.
    return new String(chars).intern();
  }
}
