/*
 * Exposes the panel's masks list as a one-column table in which each cell shows a mask's text. The
 * model keeps no rows of its own: the row count and values are read from the panel on each call,
 * so the panel must fire a data change after it replaces the list.
 */
package com.elrorio.inet.mft.subsystems.gui.parts.access;

import com.elrorio.inet.mft.MaskIPAccessVerifier;

import javax.swing.table.AbstractTableModel;

/**
 * Table of the ip masks
 */
public class MaskTableModel extends AbstractTableModel {

  final IPMaskListPanel panel;
  private static final String[] strings = new String[]{
    decode(xorChars("")),
    decode(xorChars(""))
  };

  public MaskTableModel(IPMaskListPanel mask) {
    panel = mask;
  }

  @Override
  public String getColumnName(int column) {
    // Builds the header resource key by appending the column index to a fixed prefix.
    return panel.resources.getString(strings[1]+column);
  }

  public int getRowCount() {
    return panel.masks.size();
  }

  public int getColumnCount() {
    return 1;
  }

  public Object getValueAt(int row, int column) {
    MaskIPAccessVerifier.IPMask mask = panel.masks.get(row);
    switch (column) {
      case 0:
        return mask.getMask();
      default:
        // Only column 0 exists; any other index throws an exception whose message includes that
        // index.
        throw new IndexOutOfBoundsException(strings[0] + column);
    }
  }

  private static char[] xorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0]^=0x3a;
    }
    return chars;
  }

  private static String decode(char[] chars) {
    for (int i = 0, max = chars.length; i < max; i++) {
      chars[i] ^= i%5==0 ? 101:i%5==1 ? 124:i%5==2 ? 74:i%5==3 ? 66:58;
    }
    return new String(chars).intern();
  }

}
