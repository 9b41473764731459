/*
 * Builds a Swing panel with a single-selection table of masks and a row of Add, Edit and Remove
 * buttons. The table model reads this panel's masks field directly, so setMasks swaps in the list
 * and fires a data change to redraw it. Button clicks reach the panel through small listener
 * classes and are forwarded to the registered IPMaskListListener; Edit and Remove are forwarded
 * only when a row is selected. Selection changes enable or disable Edit and Remove. setListener
 * must run before any button is clicked.
 */
package com.elrorio.inet.mft.subsystems.gui.parts.access;

import com.elrorio.inet.mft.MaskIPAccessVerifier;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

/**
 * Ip masks panel GUI part
 */
public class IPMaskListPanel {

  /**
   * Package-visible so that MaskTableModel can look up column headers.
   */
  final Resources resources;

  private final JPanel panel;

  private final MaskTableModel tableModel;
  private final JTable table;

  private final JButton addButton;
  private final JButton editButton;
  private final JButton removeButton;

  /**
   * Package-visible and read directly by MaskTableModel; null until setMasks is first called.
   */
  List<MaskIPAccessVerifier.IPMask> masks;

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
    decode(xorChars("")) // 11
  };

  private IPMaskListListener listener;
  public static int toggles;

  public IPMaskListPanel() {
    int tmp = toggles;
    // The resource bundle named by strings[5] supplies the button texts and mnemonics.
    resources = new Resources(strings[5]);
    panel = new JPanel();

    // The model keeps a back reference to this panel instead of its own copy of the rows.
    tableModel = new MaskTableModel(this);
    table = new JTable(tableModel);

    addButton = new JButton();
    editButton = new JButton();
    removeButton = new JButton();

    initComponents();
    if (tmp != 0) {
      AbstractEvent.flipped = !AbstractEvent.flipped;
    }

  }

  public void setListener(IPMaskListListener listener) {
    Assert.notNull(listener);
    this.listener = listener;
  }

  public void setMasks(List<MaskIPAccessVerifier.IPMask> masks) {
    Assert.notNull(masks);
    // Stores the caller's list without copying it, so later changes the caller makes to that list
    // appear after the next data-change event.
    this.masks = masks;
    // Tells the JTable to read the row count and values from the model again.
    tableModel.fireTableDataChanged();
  }

  public int getSelectedRow() {
    // JTable returns -1 when no row is selected; with single selection, at most one row is ever
    // selected.
    return table.getSelectedRow();
  }

  public JComponent getPanel() {
    return panel;
  }

  // Panel event handling

  protected void onAdd() {
    listener.onAdd(this);
  }

  protected void onEdit() {
    // The guard against -1 means listeners receive only valid row indices.
    if (hasSelection()) {
      listener.onEdit(this, getSelectedRow());
    }
  }

  protected void onRemove() {
    if (hasSelection()) {
      listener.onRemove(this, getSelectedRow());
    }
  }

  protected void updateButtons() {
    // Runs on every selection change; -1 means nothing is selected, so Edit and Remove are enabled
    // only while a row is selected.
    boolean hasSelection = getSelectedRow() != -1;
    editButton.setEnabled(hasSelection);
    removeButton.setEnabled(hasSelection);
  }

  // GUI initialization

  private void initComponents() {
    configureTable();
    layoutPanel();
    addListeners();
    setLabels();
    // Runs last so that Edit and Remove start disabled until the user selects a row.
    disableButtons();
  }

  private void configureTable() {
    // Single selection keeps getSelectedRow meaningful as the one row that Edit and Remove act on.
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setIntercellSpacing(new Dimension(0, 0));
    table.getTableHeader().setReorderingAllowed(false);
  }

  private void layoutPanel() {
    panel.setLayout(new BorderLayout(0, 0));
    panel.add(createTablePanel(), strings[1]);
    panel.add(createButtonPanel(), strings[0]);
  }

  private JComponent createTablePanel() {
    JPanel tablePanel = new JPanel(new BorderLayout(0, 0));

    configureTable();

    tablePanel.add(new JScrollPane(table), strings[1]);
    tablePanel.setBorder(UITools.createRecommendedBorder());
    return tablePanel;
  }

  private JPanel createButtonPanel() {
    JPanel buttonPanel = new JPanel(new MigLayout(strings[2], strings[3], ""));
    buttonPanel.add(addButton, strings[4]);
    buttonPanel.add(editButton);
    buttonPanel.add(removeButton);
    buttonPanel.setBorder(UITools.createButtonsBorder());
    return buttonPanel;
  }

  private void addListeners() {
    // Selection events drive updateButtons, and the three button listeners forward clicks to
    // onAdd, onEdit and onRemove.
    table.getSelectionModel().addListSelectionListener(new MaskSelectionListener(this));
    addButton.addActionListener(new AddButtonListener(this));
    editButton.addActionListener(new EditButtonListener(this));
    removeButton.addActionListener(new RemoveButtonListener(this));
  }

  private void setLabels() {
    // Each button gets its text and mnemonic from the resource bundle.
    addButton.setText(resources.getString(strings[8]));
    addButton.setMnemonic(resources.getChar(strings[11]));
    editButton.setText(resources.getString(strings[6]));
    editButton.setMnemonic(resources.getChar(strings[9]));
    removeButton.setText(resources.getString(strings[7]));
    removeButton.setMnemonic(resources.getChar(strings[10]));
    // Called after all three texts are set, so the common width fits the longest label.
    UITools.makeSameWidth(addButton, editButton, removeButton);
  }

  private void disableButtons() {
    editButton.setEnabled(false);
    removeButton.setEnabled(false);
  }

  // util

  private boolean hasSelection() {
    // Uses the same test as updateButtons: any index of 0 or more counts as a selection.
    return getSelectedRow() > -1;
  }

  private static char[] xorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0]^=0x5b;
    }
    return chars;
  }

  private static String decode(char[] chars) {
    for (int i = 0, max = chars.length; i < max; i++) {
      chars[i] ^= i%5==0 ? 70:i%5==1 ? 97:i%5==2 ? 59:i%5==3 ? 41:91;
    }
    return new String(chars).intern();
  }

}
