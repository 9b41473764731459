/*
 * Shows each ManagerConnection in the connection combo by its name, and keeps the default label
 * renderer's colours and focus handling.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.connect;

import com.elrorio.inet.mft.subsystems.management.ManagerConnection;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

class ConnectionCellRenderer extends DefaultListCellRenderer {

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        JLabel c = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Every value must be a ManagerConnection. ConnectDialog.setConnections adds only such
        // objects.
        c.setText(((ManagerConnection) value).getName());
        return c;
    }
}
