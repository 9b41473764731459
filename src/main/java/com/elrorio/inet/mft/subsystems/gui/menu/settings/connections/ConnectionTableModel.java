/*
 * Presents the connections held by a ConnectionsPanel as a four-column table of name, host, port
 * and a selected flag. Every call reads the panel's live connections list and selectedConnection,
 * so the table reflects the panel state at the time it is painted. Column headers are looked up in
 * the panel's resources under COLUMN_PREFIX followed by the column number.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import com.elrorio.inet.mft.subsystems.management.ManagerConnection;

import javax.swing.table.AbstractTableModel;

class ConnectionTableModel extends AbstractTableModel {

	private static final String COLUMN_PREFIX = decodeString(decodeChars(""));
	final ConnectionsPanel view;

	/**
	 * Only the package constructor below calls this; the listener passed there is not kept.
	 */
	private ConnectionTableModel(ConnectionsPanel view) {
		this.view = view;
	}

	public int getRowCount() {
		// Row count follows the panel's list size on each call, so the list must not shrink
		// without a table refresh.
		return view.connections.size();
	}

	public int getColumnCount() {
		return 4;
	}

	public Object getValueAt(int row, int column) {
		ManagerConnection connection = view.connections.get(row);
		switch (column) {
			case 0:
				return connection.getName();
			case 1:
				return connection.getHost();
			case 2:
				return connection.getPort();
			case 3:
				// Compares by identity, so only the instance held in view.selectedConnection shows
				// as selected, not an equal copy.
				return connection == view.selectedConnection;
		}
		// A column outside 0 to 3 ends here; the message joins row and column, so row 2 with
		// column 5 gives "25".
		throw new IndexOutOfBoundsException(row + "" + column);
	}

	public String getColumnName(int column) {
		// Header key is COLUMN_PREFIX plus the column index, so column 0 uses the prefix followed
		// by "0".
		return view.resources.getString(COLUMN_PREFIX + column);
	}

	public Class<?> getColumnClass(int column) {
		// Reporting Boolean for column 3 lets a JTable draw the selected flag with its check box
		// renderer.
		return column == 3 ? Boolean.class : Object.class;
	}

	ConnectionTableModel(ConnectionsPanel view, ConnectionSelectionListener2 listener) {
      this(view);
   }

   private static char[] decodeChars(String s) {
      char chars[] = s.toCharArray();
      if(chars.length == 1)
         chars[0] ^= 0x33;
      return chars;
   }

   // XOR-decodes an obfuscated string constant
   private static String decodeString(char chars[]) {
      int i = 0;
      for(int _ix = (chars).length; i < _ix; i++)
         chars[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 51 : 106 : 122 : 56 : 1;

      return (new String(chars)).intern();
   }
}
