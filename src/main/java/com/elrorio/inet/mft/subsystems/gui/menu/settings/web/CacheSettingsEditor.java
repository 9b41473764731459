/*
 * Builds a Swing tab with a title, an icon, an add button, a key combo box, remove and refresh
 * buttons, and a single-selection table below them. Button clicks and combo selections reach the
 * small listener classes, which call the on* methods here, and those forward to the controller
 * given to setController. The caller supplies data through setIcon, setKeys, setSelectedKey and
 * setProperties. The properties and keys fields are package-visible, and both the table model and
 * the combo renderer are constructed with this editor.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class CacheSettingsEditor
  implements TabProvider
{
  /**
   * Label texts, button texts and mnemonics are all looked up in this bundle by keys taken from
   * the static string table, which is initialised before any instance field.
   */
  final Resources resources = new Resources(CacheSettingsEditor.encodedStrings[3]);
  private final JPanel panel = new JPanel();
  private final JLabel titleLabel = new JLabel();
  private final JLabel iconLabel = new JLabel();
  private final JButton editButton = new JButton();
  private final JLabel label = new JLabel();
  private final JComboBox keyCombo = new JComboBox();
  private final JButton removeButton = new JButton();
  private final JButton refreshButton = new JButton();
  /**
   * The model is created in the field initialiser, before the constructor runs, so configureTable
   * can already reach columns 0 and 1; the model must report at least two columns or getColumn(1)
   * throws.
   */
  private final JTable entriesTable = new JTable(new PropertyTableModel(this));
  /**
   * Stays null until setController is called, and every on* handler dereferences it, so it must be
   * set before the user can interact.
   */
  private CacheSettingsController controller;
  /**
   * setProperties stores the caller's object itself, not a copy, so later changes the caller makes
   * to it show up here.
   */
  Properties properties = new Properties();
  /**
   * Starts as an immutable empty list; reloadKeys assigns a new list instead of adding to this
   * one, because adding to it would throw.
   */
  List<String> keys = Collections.emptyList();
  public static boolean breakFlag;
  private static final String[] encodedStrings = {decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
    decodeString(prepareChars("")), decodeString(prepareChars("")),
    decodeString(prepareChars("")),
    decodeString(prepareChars("")), decodeString(prepareChars("")),
    decodeString(prepareChars("")), decodeString(prepareChars("")),
    decodeString(prepareChars("")), decodeString(prepareChars("")),
    decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
    decodeString(prepareChars("")), decodeString(prepareChars("")),
    decodeString(prepareChars("")), decodeString(prepareChars("")),
    decodeString(prepareChars("")),
    decodeString(prepareChars(""))};
  
  public CacheSettingsEditor()
  {
    initComponents();
  }
  
  public void setController(CacheSettingsController paramCacheSettingsController) {
    Assert.notNull(paramCacheSettingsController);
    this.controller = paramCacheSettingsController;
  }
  
  public String getTitle()
  {
    return this.resources.getString(encodedStrings[4]);
  }
  
  public JComponent build()
  {
    return this.panel;
  }
  
  public void setIcon(byte[] paramArrayOfByte) {
    this.iconLabel.setIcon(new ImageIcon(paramArrayOfByte));
  }
  
  /**
   * Returns null when the combo box has no selection, for example before setKeys or after it is
   * given an empty collection.
   */
  public String getSelectedKey() {
    return (String)this.keyCombo.getSelectedItem();
  }
  
  /**
   * Adding the first item to the emptied combo selects it automatically, which fires a SELECTED
   * event and so calls controller.onSelect; with a non-empty collection the controller must
   * therefore be set first.
   */
  public void setKeys(Collection<String> paramCollection) {
    boolean bln = breakFlag;
    this.keyCombo.removeAllItems();
    for (String str : paramCollection) {
      this.keyCombo.addItem(str);
      if (bln) {
        break;
      }
    }
  }
  
  /**
   * The combo box is not editable, so a key that is not in the list is rejected and the selection
   * stays as it was; selecting a different listed key fires controller.onSelect.
   */
  public void setSelectedKey(String paramString) {
    this.keyCombo.setSelectedItem(paramString);
  }
  
  /**
   * reloadKeys runs before refreshTable so the table redraws against the new sorted key list; the
   * combo box is not touched here and is filled only by setKeys. A null argument fails in
   * reloadKeys.
   */
  public void setProperties(Properties paramProperties) {
    this.properties = paramProperties;
    reloadKeys();
    refreshTable();
  }
  
  /**
   * Each of these four handlers only delegates and holds no state of its own.
   */
  protected void onAddClicked() {
    this.controller.onAdd();
  }
  
  protected void onSelectionChanged() {
    this.controller.onSelect();
  }
  
  protected void onRemoveClicked() {
    this.controller.onRemove();
  }
  
  protected void onRefreshClicked() {
    this.controller.onRefresh();
  }
  
  /**
   * Listeners are registered last, so filling and laying out the components during construction
   * cannot reach the controller, which is still null at that point.
   */
  private void initComponents() {
    configureComponents();
    initLayout();
    applyTexts();
    registerListeners();
  }
  
  private void configureComponents() {
    configureTable();
    this.keyCombo.setRenderer(new LocaleCellRenderer(this));
  }
  
  private void initLayout() {
    // The 12-pixel vertical gap separates the button row panel from the scrolled table beneath it.
    this.panel.setLayout(new BorderLayout(0, 12));
    this.panel.add(buildPanel(), encodedStrings[1]);
    this.panel.add(new JScrollPane(this.entriesTable), encodedStrings[2]);
    this.panel.setBorder(UITools.createRecommendedBorder());
  }
  
  private void applyTexts() {
    this.titleLabel.setText(this.resources.getString(encodedStrings[10]));
    this.editButton.setText(this.resources.getString(encodedStrings[7]));
    this.editButton.setMnemonic(this.resources.getChar(encodedStrings[11]));
    this.label.setText(this.resources.getString(encodedStrings[6]));
    this.removeButton.setText(this.resources.getString(encodedStrings[12]));
    this.removeButton.setMnemonic(this.resources.getChar(encodedStrings[5]));
    this.refreshButton.setText(this.resources.getString(encodedStrings[8]));
    this.refreshButton.setMnemonic(this.resources.getChar(encodedStrings[9]));
    
    UITools.makeSameWidth(new JComponent[] { this.removeButton, this.refreshButton });
  }
  
  private void registerListeners() {
    this.editButton.addActionListener(new AddActionListener(this));
    this.keyCombo.addItemListener(new SelectionListener(this));
    this.removeButton.addActionListener(new RemoveActionListener(this));
    this.refreshButton.addActionListener(new RefreshActionListener(this));
  }
  
  private void configureTable() {
    // At most one table row can be selected at a time.
    this.entriesTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // A zero intercell spacing removes the pixel gaps between neighbouring cells.
    this.entriesTable.setIntercellSpacing(new Dimension(0, 0));
    this.entriesTable.getTableHeader().setReorderingAllowed(false);
    // Both columns may shrink to 5 pixels; the preferred widths of 5 and 15 are far below any real
    // view width, so the table's auto-resize stretches them to fill the scroll pane.
    this.entriesTable.getColumnModel().getColumn(0).setMinWidth(5);
    this.entriesTable.getColumnModel().getColumn(0).setPreferredWidth(5);
    this.entriesTable.getColumnModel().getColumn(1).setMinWidth(5);
    this.entriesTable.getColumnModel().getColumn(1).setPreferredWidth(15);
    this.entriesTable.putClientProperty(encodedStrings[0], Boolean.TRUE);
  }
  
  private JComponent buildPanel() {
    // MigLayout takes layout, column and row constraints in that order, and places components in
    // the order they are added, so the add calls below fix the grid positions.
    JPanel localJPanel = new JPanel(
      new MigLayout(encodedStrings[20], encodedStrings[19], encodedStrings[14]));
    
    localJPanel.add(this.titleLabel, encodedStrings[13]);
    // The icon sits in its own scroll pane, so a large image scrolls instead of enlarging the row.
    localJPanel.add(new JScrollPane(this.iconLabel), encodedStrings[16]);
    localJPanel.add(this.editButton, encodedStrings[18]);
    localJPanel.add(this.label);
    localJPanel.add(this.keyCombo, encodedStrings[15]);
    localJPanel.add(this.removeButton, encodedStrings[17]);
    localJPanel.add(this.refreshButton, encodedStrings[18]);
    
    return localJPanel;
  }
  
  private void reloadKeys() {
    boolean bln = breakFlag;
    // A new list is built on every reload, so keys from earlier properties never carry over.
    this.keys = CollectionTools.newLinkedList();
    // propertyNames also lists keys that exist only in the default properties, and it throws
    // ClassCastException if any key is not a String.
    Enumeration localEnumeration = this.properties.propertyNames();
    while (localEnumeration.hasMoreElements()) {
      this.keys.add(localEnumeration.nextElement().toString());
      if (bln) {
        break;
      }
    }
    // Natural String order is case-sensitive: keys "a", "B" and "C" sort as "B", "C", "a".
    Collections.sort(this.keys);
  }
  
  private void refreshTable() {
    ((PropertyTableModel)this.entriesTable.getModel()).fireTableDataChanged();
  }
  
  private static char[] prepareChars(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    if (arrayOfChar.length == 1) { arrayOfChar[0] = ((char)(arrayOfChar[0] ^ 'P'));
    }
    return arrayOfChar;
  }
  
  // XOR-decodes an obfuscated string constant with a repeating five-character key
  private static String decodeString(char[] paramArrayOfChar)
  {
    char[] arrayOfChar = paramArrayOfChar;
    int i = 0;
    while (i < arrayOfChar.length) {
      arrayOfChar[i] = ((char)(arrayOfChar[i] ^ "0B9\005P".charAt(i % 5)));
      
      i++;
    }
    return new String(arrayOfChar).intern();
  }
}
