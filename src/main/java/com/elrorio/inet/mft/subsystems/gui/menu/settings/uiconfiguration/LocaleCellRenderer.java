/*
 * Renders each Locale entry of a Swing list or combo box as its language name, in the JVM's
 * default locale, on the default renderer's label with its icon removed.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.uiconfiguration;

import java.awt.Component;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class LocaleCellRenderer extends DefaultListCellRenderer {

	final UiConfigPanel owner;

	public LocaleCellRenderer(UiConfigPanel owner) {
		this.owner = owner;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// The default renderer sets the selection colours and focus border first; value must then
		// be a non-null Locale, or the cast or getDisplayLanguage call below throws.
		JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		label.setIcon(null);
		label.setText(((Locale)value).getDisplayLanguage());
		return label;
	}
}
