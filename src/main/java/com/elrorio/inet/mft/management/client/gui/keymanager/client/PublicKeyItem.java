/*
 * Shows one public key entry of the key manager as a tree item whose component is a tabbed pane
 * with a single read-only table. The constructor fills a one-row table with the key's algorithm,
 * configures the table, and adds it in a bordered panel as a tab titled with the alias. Text, name
 * and toString all report the alias, and one shared icon serves both tree states.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.client;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

class PublicKeyItem implements KeyTreeItem {

  private static final String layoutConstraint;
  private static final String algorithmLabel;

  private static final String nameColumnTitle;
  private static final String valueColumnTitle;

  private static Icon icon;
  private final EventContext context;
  private final JTabbedPane tabs;
  private final String alias;
  private final PublicKeyRecord publicKeyRecord;
  private final JTable table;

  public PublicKeyItem(EventContext context, String alias, PublicKeyRecord publicKeyRecord) {
    Assert.notNull(context);
    this.context = context;
    this.tabs = new JTabbedPane();
    Assert.notNull(alias);
    this.alias = alias;
    Assert.notNull(publicKeyRecord);
    this.publicKeyRecord = publicKeyRecord;
    // buildRows reads context and publicKeyRecord, so both must be assigned before the table is
    // created from its rows.
    this.table = new JTable(buildRows(), new Object[] {new StringResource(this.context, nameColumnTitle).toString(), new StringResource(this.context, valueColumnTitle).toString()});
    // Configured here rather than inside buildTab, but still before the table is placed in the
    // tab.
    configureTable();
    buildTab();
  }

  public String getAlias() {
    return alias;
  }

  /**
   * ExportKeyAction reads this record when it exports a public key entry.
   */
  public PublicKeyRecord getPublicKeyRecord() {
    return publicKeyRecord;
  }

  public String getText() {
    return alias;
  }

  public Icon getIcon() {
    return icon;
  }

  public String getName() {
    return alias;
  }

  public Icon getExpandedIcon() {
    return icon;
  }

  public JComponent asJComponent() {
    return tabs;
  }

  @Override
  public String toString() {
    return alias;
  }

  private void configureTable() {
    table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.getTableHeader().setReorderingAllowed(false);
    table.setCellSelectionEnabled(false);
    // A disabled table is display-only, so its row cannot be selected or edited.
    table.setEnabled(false);
  }

  private void buildTab() {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JScrollPane(table), layoutConstraint);
    panel.setBorder(UITools.createRecommendedBorder());
    tabs.addTab(alias, panel);
  }

  /**
   * Builds a single row holding the algorithm name the key reports, for example RSA.
   */
  private Object[][] buildRows() {
    Object[][] data = new Object[1][2];
    data[0][0] = new StringResource(context, algorithmLabel).toString();
    data[0][1] = publicKeyRecord.getKey().getAlgorithm();
    return data;
  }

  /**
   * For a one-character input, the char is XORed with a fixed value before decode runs.
   */
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ 95);
    }
    return chars;
  }

  // XOR-decodes an encoded string constant with a repeating five-value key
  private static String decode(char[] chars) {
    // The passed array is rewritten in place, and the interned result is shared by equal
    // constants.
    for (int i = 0, n = chars.length; i < n; i++) {
      chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 85 : i % 5 == 1 ? 61 : i % 5 == 2 ? 115 : i % 5 == 3 ? 70 : 95));
    }
    return new String(chars).intern();
  }

  static {
    // Set once at class load, so the labels and the layout constraint exist before any constructor
    // runs.
    layoutConstraint = decode(toChars(""));
    algorithmLabel = decode(toChars(""));
    nameColumnTitle = decode(toChars(""));
    valueColumnTitle = decode(toChars(""));
    icon = new ImageIcon(PublicKeyItem.class.getResource(decode(toChars(""))), "");
  }

}
