/*
 * Builds and runs a modal Swing dialog that shows a read-only path, lets the user choose either a
 * custom path with options A to D or an alias from a combo, offers options E and F, and reports
 * actions to an EntryListener. The constructor creates every component, then initialize lays them
 * out, sets resource texts, applies defaults and wires listeners, in that order. Callers fill the
 * form through the setters and then call show, which stores the listener and blocks while the
 * modal dialog is visible. The protected action methods pass this dialog to that listener, which
 * reads the form back through the getters.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.NoOpStringCallback;
import com.elrorio.inet.mft.subsystems.gui.StringCallback;
import com.elrorio.inet.mft.subsystems.gui.TextComponentInserter;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

public class DlpEditorDialog {
   /**
    * Fixed size of 500 by 530 pixels, applied in configureDialog before the dialog is centered.
    */
   private static final Dimension DIALOG_SIZE = new Dimension(500, 530);
   private final Resources resources;
   private final JDialog dialog;
   private final JLabel headerLabel;
   private final JLabel pathLabel;
   private final JTextField pathField;
   private final JRadioButton customRadio;
   private final JTextField customField;
   private final JButton browseButton;
   private final JRadioButton aliasRadio;
   private final JComboBox aliasCombo;
   private final JCheckBox optionA;
   private final JCheckBox optionB;
   private final JCheckBox optionC;
   private final JButton optionCButton;
   private final JCheckBox optionD;
   private final JButton optionDButton;
   private final JCheckBox optionE;
   private final JCheckBox optionF;
   private final JButton permissionsButton;
   private final JButton variableButton;
   private final JButton okButton;
   private final JButton cancelButton;
   /**
    * Null until show runs; every protected forwarding method dereferences it, so they all rely on
    * show having been called first.
    */
   private EntryListener listener;
   /**
    * Receiver for sendText, replaced by onFocusChanged; it starts as a NoOpStringCallback rather
    * than null, so sendText never dereferences null.
    */
   private StringCallback stringCallback;
   /**
    * Remembered so setDetailsEnabled can combine it with the custom radio state; within this class
    * only setOptionCAllowed writes it.
    */
   boolean optionCAllowed;
   /**
    * Same role as optionCAllowed, for option D; within this class only setOptionDAllowed writes
    * it.
    */
   boolean optionDAllowed;
   /**
    * Key table built once at class initialization, before any constructor runs, with each entry
    * passed through toXorChars and then xorDecode. Index 40 names the Resources bundle; the other
    * indexes serve as resource keys, layout constraints and key-binding names.
    */
   private static final String[] strings = new String[]{
      xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
      xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
      xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
      xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
      xorDecode(toXorChars(""))};

   public DlpEditorDialog(Component parent) {
      boolean breakEarly = EntryListPanel.breakEarly;
      // strings is static, so it is already filled when this line reads entry 40.
      this.resources = new Resources(strings[40]);
      this.dialog = UITools.createDialog(parent);
      this.headerLabel = new JLabel();
      this.pathLabel = new JLabel();
      this.pathField = new JTextField();
      this.customRadio = new JRadioButton();
      this.customField = new JTextField();
      this.browseButton = new JButton();
      this.aliasRadio = new JRadioButton();
      this.aliasCombo = new JComboBox();
      this.optionA = new JCheckBox();
      this.optionB = new JCheckBox();
      this.optionC = new JCheckBox();
      this.optionCButton = new JButton();
      this.optionD = new JCheckBox();
      this.optionDButton = new JButton();
      this.optionE = new JCheckBox();
      this.optionF = new JCheckBox();
      this.permissionsButton = new JButton();
      this.variableButton = new JButton();
      this.okButton = new JButton();
      this.cancelButton = new JButton();
      this.stringCallback = new NoOpStringCallback();
      // initialize lays out and wires the components assigned above, so it must stay after the
      // last assignment or it would see null final fields.
      this.initialize();
      if (breakEarly) {
         AbstractEvent.flowFlag = !AbstractEvent.flowFlag;
      }
   }

   public JDialog getDialog() {
      return this.dialog;
   }

   public void show(EntryListener listener) {
      // The listener is stored before setVisible because the modal dialog blocks inside
      // setVisible, and buttons pressed in the meantime call back through this field.
      Assert.notNull(listener);
      this.listener = listener;
      this.dialog.setVisible(true);
   }

   public void dispose() {
      this.dialog.dispose();
   }

   public String getPath() {
      return this.pathField.getText();
   }

   public void setPath(String path) {
      // Null or empty input falls back to the virtual path separator, so setPath(null) and
      // setPath("") both show the separator.
      this.pathField.setText(path != null && path.length() > 0 ? path : VirtualPathTools.getSeparator());
   }

   public String getCustomPath() {
      return this.customField.getText();
   }

   public void setCustomPath(String path) {
      this.customField.setText(path);
   }

   public void setCustomSelected(boolean customSelected) {
      this.customRadio.setSelected(customSelected);
   }

   public boolean isCustomSelected() {
      return this.customRadio.isSelected();
   }

   public void setAliases(String... aliases) {
      // Old items are cleared first, so repeated calls replace the list instead of appending to
      // it; aliases must not be null, because its length is read.
      this.aliasCombo.removeAllItems();
      String[] items = aliases;
      int count = aliases.length;
      int index = 0;

      while(true) {
         if (index < count) {
            String alias = items[index];
            this.aliasCombo.addItem(alias);
            ++index;
            if (!EntryListPanel.breakEarly) {
               continue;
            }
         }

         // After the refill, enabling is recomputed: the details follow the custom radio, the
         // alias radio is enabled only when the combo has items, and the combo only when it has
         // items and the alias radio is selected. For example, setAliases() with no arguments
         // disables both alias controls.
         this.setDetailsEnabled(this.customRadio.isSelected());
         boolean enable = this.aliasCombo.getItemCount() > 0;
         this.aliasRadio.setEnabled(enable);
         this.setAliasComboEnabled(enable && this.aliasRadio.isSelected());
         return;
      }
   }

   public String getSelectedAlias() {
      // With an empty combo getSelectedItem returns null and this call throws, so callers must
      // make sure an alias exists.
      return this.aliasCombo.getSelectedItem().toString();
   }

   public void setSelectedAlias(String alias) {
      // configureDefaults makes the combo non-editable, so a value that is not in the list leaves
      // the current selection unchanged.
      this.aliasCombo.setSelectedItem(alias);
   }

   public void setAliasSelected(boolean aliasSelected) {
      this.aliasRadio.setSelected(aliasSelected);
   }

   public boolean isAliasSelected() {
      return this.aliasRadio.isSelected();
   }

   public boolean isOptionA() {
      return this.optionA.isSelected();
   }

   public void setOptionA(boolean a) {
      this.optionA.setSelected(a);
   }

   public boolean isOptionB() {
      return this.optionB.isSelected();
   }

   public void setOptionB(boolean b) {
      this.optionB.setSelected(b);
   }

   public boolean isOptionF() {
      return this.optionF.isSelected();
   }

   public void setOptionF(boolean f) {
      this.optionF.setSelected(f);
   }

   public boolean isOptionE() {
      return this.optionE.isSelected();
   }

   public void setOptionE(boolean e) {
      this.optionE.setSelected(e);
   }

   public boolean isOptionC() {
      return this.optionC.isSelected();
   }

   public void setOptionC(boolean c) {
      this.optionC.setSelected(c);
   }

   public void setOptionCAllowed(boolean optionCAllowed) {
      // Enables option C and its button from this flag alone, ignoring the custom radio;
      // setDetailsEnabled is the method that applies both conditions.
      this.optionCAllowed = optionCAllowed;
      this.optionC.setEnabled(optionCAllowed);
      this.optionCButton.setEnabled(optionCAllowed);
   }

   public boolean isOptionD() {
      return this.optionD.isSelected();
   }

   public void setOptionD(boolean d) {
      this.optionD.setSelected(d);
   }

   public void setOptionDAllowed(boolean optionDAllowed) {
      // Like setOptionCAllowed, this enables D and its button from the flag alone.
      this.optionDAllowed = optionDAllowed;
      this.optionD.setEnabled(optionDAllowed);
      this.optionDButton.setEnabled(optionDAllowed);
   }

   public void sendText(String text) {
      // Text goes to the receiver onFocusChanged chose last: a TextComponentInserter for a text
      // component, or otherwise a NoOpStringCallback.
      this.stringCallback.accept(text);
   }

   public void reset() {
      // Restores the form defaults: the separator as path, an empty custom path, the custom radio
      // on, options A and B checked, and C, D, E and F cleared. Aliases and the two allowed flags
      // are left as they are.
      this.pathField.setText(VirtualPathTools.getSeparator());
      this.customField.setText("");
      this.customRadio.setSelected(true);
      this.aliasRadio.setSelected(false);
      this.optionA.setSelected(true);
      this.optionB.setSelected(true);
      this.optionC.setSelected(false);
      this.optionD.setSelected(false);
      this.optionF.setSelected(false);
      this.optionE.setSelected(false);
   }

   protected void setAliasComboEnabled(boolean enabled) {
      this.aliasCombo.setEnabled(enabled);
   }

   protected void setDetailsEnabled(boolean enabled) {
      // Options C and D also need their allowed flag; for example, enabled true with
      // optionDAllowed false keeps D disabled. Their buttons and options E and F are not touched
      // here.
      this.customField.setEnabled(enabled);
      this.browseButton.setEnabled(enabled);
      this.optionA.setEnabled(enabled);
      this.optionB.setEnabled(enabled);
      this.optionC.setEnabled(enabled && this.optionCAllowed);
      this.optionD.setEnabled(enabled && this.optionDAllowed);
   }

   protected void addFolder() {
      // Each of these forwarding methods hands this dialog to the matching listener callback, so
      // the listener can read or change the form directly; all of them need show to have set the
      // listener.
      this.listener.onAddFolder(this);
   }

   protected void editPermissions() {
      this.listener.onPermissionsRequested(this);
   }

   protected void editDlp() {
      this.listener.onDlpEditRequested(this);
   }

   protected void chooseKeyProvider() {
      this.listener.onKeyProviderRequested(this);
   }

   protected void apply() {
      this.listener.onFormApplied(this);
   }

   protected void close() {
      this.listener.onClose(this);
   }

   protected void chooseVariable() {
      this.listener.onVariableRequested(this);
   }

   protected void onFocusChanged(FocusEvent focusEvent) {
      // Only a JTextComponent on the other side of the focus change becomes the insertion target;
      // anything else, including null, yields a NoOpStringCallback.
      Component opposite = focusEvent.getOppositeComponent();
      this.stringCallback = opposite instanceof JTextComponent ? new TextComponentInserter((JTextComponent)opposite) : new NoOpStringCallback();
   }

   private void initialize() {
      // setupKeyStrokes, which addListeners calls, casts the content pane installed by
      // configureDialog, so configureDialog must run before addListeners.
      this.configureDialog();
      this.setTexts();
      this.configureDefaults();
      this.addListeners();
   }

   private void configureDialog() {
      this.dialog.setContentPane(this.createContentPane());
      // Closing the window does not hide or dispose the dialog on its own; the window listener
      // added in addListeners is the only reaction.
      this.dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      // Modality is what makes show block until the dialog is hidden.
      this.dialog.setModal(true);
      this.dialog.setSize(DIALOG_SIZE);
      // Centered after setSize, so the position is computed from the final 500 by 530 size.
      this.dialog.setLocationRelativeTo(this.dialog.getParent());
   }

   private void setTexts() {
      // Every label and mnemonic is looked up in the Resources bundle under a key taken from the
      // strings table.
      this.dialog.setTitle(this.resources.getString(strings[16]));
      this.headerLabel.setText(this.resources.getString(strings[25]));
      this.pathLabel.setText(this.resources.getString(strings[31]));
      this.customRadio.setText(this.resources.getString(strings[13]));
      this.browseButton.setText(this.resources.getString(strings[20]));
      this.browseButton.setMnemonic(this.resources.getChar(strings[21]));
      this.aliasRadio.setText(this.resources.getString(strings[23]));
      this.optionA.setText(this.resources.getString(strings[10]));
      this.optionB.setText(this.resources.getString(strings[30]));
      this.optionC.setText(this.resources.getString(strings[24]));
      this.optionCButton.setText(this.resources.getString(strings[32]));
      this.optionD.setText(this.resources.getString(strings[28]));
      this.optionDButton.setText(this.resources.getString(strings[15]));
      this.optionE.setText(this.resources.getString(strings[27]));
      this.optionF.setText(this.resources.getString(strings[22]));
      this.permissionsButton.setText(this.resources.getString(strings[11]));
      this.permissionsButton.setMnemonic(this.resources.getChar(strings[12]));
      this.variableButton.setText(this.resources.getString(strings[29]));
      this.variableButton.setMnemonic(this.resources.getChar(strings[17]));
      this.okButton.setText(this.resources.getString(strings[18]));
      this.okButton.setMnemonic(this.resources.getChar(strings[19]));
      this.cancelButton.setText(this.resources.getString(strings[14]));
      this.cancelButton.setMnemonic(this.resources.getChar(strings[26]));
      // Called after the OK and Cancel labels are set, since the width of a button depends on its
      // text.
      UITools.makeSameWidth(this.okButton, this.cancelButton);
   }

   private void addListeners() {
      // The group makes the custom and alias radios mutually exclusive, so selecting one deselects
      // the other.
      ButtonGroup aliasGroup = new ButtonGroup();
      aliasGroup.add(this.customRadio);
      aliasGroup.add(this.aliasRadio);
      // Enabler ties the custom path controls and options A and B to the custom radio. Options C
      // and D, with their buttons, also pass through a condition object that holds this dialog,
      // and the alias combo follows the alias radio.
      Enabler.bind(this.customRadio, new JComponent[]{this.customField, this.browseButton, this.optionA, this.optionB});
      Enabler.bindWithCondition(this.customRadio, new EnabledCondition(this), new JComponent[]{this.optionC, this.optionCButton});
      Enabler.bindWithCondition(this.customRadio, new ActiveCondition(this), new JComponent[]{this.optionD, this.optionDButton});
      Enabler.bind(this.aliasRadio, new JComponent[]{this.aliasCombo});
      // Because the default close operation does nothing, this window listener is what handles
      // closing.
      this.dialog.addWindowListener(new FormCloseAdapter(this));
      this.browseButton.addActionListener(new AcceptListener(this));
      this.optionCButton.addActionListener(new RefreshListener(this));
      this.optionDButton.addActionListener(new ResetActionListener(this));
      this.permissionsButton.addActionListener(new ApplyActionListener(this));
      this.variableButton.addActionListener(new BrowseActionListener(this));
      this.variableButton.addFocusListener(new EditorFocusAdapter(this));
      this.okButton.addActionListener(new ShowFormListener(this));
      this.cancelButton.addActionListener(new CloseListener(this));
      // Only the custom path field gets the clipboard menu.
      Registry.getClipboardMenuController().bind(this.customField);
      this.setupKeyStrokes();
   }

   private void configureDefaults() {
      // Disabled, so the path is display-only; setPath and reset are the ways it changes.
      this.pathField.setEnabled(false);
      this.customRadio.setSelected(true);
      // Non-editable, so the selection is limited to items supplied through setAliases.
      this.aliasCombo.setEditable(false);
   }

   private JComponent createContentPane() {
      // Root panel with zero gaps; the three sub-panels are placed by BorderLayout constraints
      // held in strings entries 36, 35 and 37.
      JPanel rootPanel = new JPanel(new BorderLayout(0, 0));
      rootPanel.add(this.createHeaderPanel(), strings[36]);
      rootPanel.add(this.createOptionsPanel(), strings[35]);
      rootPanel.add(this.createButtonPanel(), strings[37]);
      return rootPanel;
   }

   private JPanel createHeaderPanel() {
      // Left-aligned header row with 12-pixel gaps on a white background.
      JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
      panel.setBackground(Color.WHITE);
      panel.add(this.headerLabel);
      panel.setBorder(new ButtomEtchedBorder());
      return panel;
   }

   private JPanel createOptionsPanel() {
      // MigLayout takes layout, column and row constraints in that order. Components are then
      // added in sequence, and the constraint string given with each add places it in the grid, so
      // reordering the adds changes the layout.
      JPanel panel = new JPanel(new MigLayout(strings[0], strings[3], strings[6]));
      panel.add(this.pathLabel);
      panel.add(this.pathField, strings[9]);
      panel.add(this.customRadio);
      panel.add(this.customField, strings[4]);
      panel.add(this.browseButton, strings[1]);
      panel.add(this.aliasRadio);
      panel.add(this.aliasCombo, strings[5]);
      panel.add(this.optionA, strings[7]);
      panel.add(this.optionB, strings[7]);
      panel.add(this.optionC, strings[8]);
      panel.add(this.optionCButton, strings[5]);
      panel.add(this.optionD, strings[8]);
      panel.add(this.optionDButton, strings[5]);
      panel.add(this.optionE, strings[9]);
      panel.add(this.optionF, strings[9]);
      panel.add(this.permissionsButton, strings[2]);
      panel.setBorder(UITools.createDataBorder());
      return panel;
   }

   private JPanel createButtonPanel() {
      // Uses the same layout constraint as the options panel with an empty row constraint; the OK
      // button's own placement comes from entry 38.
      JPanel panel = new JPanel(new MigLayout(strings[0], strings[39], ""));
      panel.add(this.variableButton);
      panel.add(this.okButton, strings[38]);
      panel.add(this.cancelButton);
      panel.setBorder(UITools.createRecommendedBorder());
      return panel;
   }

   private void setupKeyStrokes() {
      // Enter and Escape on the content pane are mapped to the actions of the OK and Cancel
      // buttons, under binding names from entries 34 and 33.
      UITools.setupStroke((JComponent)this.dialog.getContentPane(), KeyEvent.VK_ENTER, strings[34], this.okButton.getAction());
      UITools.setupStroke((JComponent)this.dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[33], this.cancelButton.getAction());
   }

   // First step of decoding the obfuscated string table
   private static char[] toXorChars(String src) {
      char[] dst = src.toCharArray();
      // Only a one-character input has its character XORed with 80 here; empty or longer strings
      // pass through to xorDecode unchanged. For a single character the two steps combine to XOR
      // 35, since 80 XOR 115 is 35.
      if (dst.length == 1) {
         dst[0] ^= 80;
      }

      return dst;
   }

   // Second step: XOR each char with a rotating five-value key
   private static String xorDecode(char[] chars) {
      int n = chars.length;

      // Each character is XORed in place with a key picked by its index modulo 5, cycling 115,
      // 116, 12, 115, 80; for example, index 7 gives 7 % 5 = 2 and key 12. An empty array yields
      // the empty string.
      for(int i = 0; i < n; ++i) {
         char c = chars[i];
         int key;
         switch (i % 5) {
            case 0:
               key = 115;
               break;
            case 1:
               key = 116;
               break;
            case 2:
               key = 12;
               break;
            case 3:
               key = 115;
               break;
            default:
               key = 80;
         }

         chars[i] = (char)(c ^ key);
      }

      // The result is interned, so equal results share one String instance.
      return (new String(chars)).intern();
   }
}
