/*
 * Shows the driver names held by a DriverListPanel as a one-column Swing table. It reads rows
 * directly from that panel's items list and takes column headers from the panel's resource bundle.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

import javax.swing.table.AbstractTableModel;

class DbDriverTableModel extends AbstractTableModel {

  /**
   * Key prefix for column headers. The column index is appended to it, so column 0's header is
   * looked up under this prefix followed by 0.
   */
  private static final String columnKeyPrefix = decodeString(xorChars(""));

  DbDriverTableModel(DriverListPanel listPanel) {
    super();
    this.outer = listPanel;
  }

  public int getRowCount() {
    // Reads the list size on every call and keeps no copy, so the row count always matches the
    // panel's current list.
    return outer.items.size();
  }

  public int getColumnCount() {
    return 1;
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    // The row is fetched before the column is checked, so a bad row index fails in the list's get
    // call even when the column is 0.
    String driver = outer.items.get(rowIndex);
    switch (columnIndex) {
      case 0:
        return driver;
      default: {
        throw new IndexOutOfBoundsException(rowIndex + "" + columnIndex);
      }
    }
  }

  @Override
  public String getColumnName(int column) {
    return outer.resources.getString(columnKeyPrefix + column);
  }

  final DriverListPanel outer;

  /**
   * The selection listener argument is ignored; this just delegates to the one-argument
   * constructor.
   */
  DbDriverTableModel(DriverListPanel listPanel, TableSelectionListener tableselectionlistener ) {
    this(listPanel);
  }

  // Applies the single-character key to one-character inputs before decoding.
  private static char[] xorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x7e;
    }
    return chars;
  }

  // Decodes a string constant with a repeating five-character XOR key.
  private static String decodeString(char[] chars) {
    for (int i = 0, l = chars.length; i < l; i++) {
      char ch = chars[i];
      switch (i % 5) {
        case 1: {
          ch ^= 0x11;
          break;
        }
        case 2: {
          ch ^= 0x75;
          break;
        }
        case 3: {
          ch ^= 0x16;
          break;
        }
        case 0: {
          ch ^= 0x60;
          break;
        }
        default: {
          ch ^= 0x7e;
        }
      }
      chars[i] = ch;
    }
    return new String(chars).intern();
  }
}
