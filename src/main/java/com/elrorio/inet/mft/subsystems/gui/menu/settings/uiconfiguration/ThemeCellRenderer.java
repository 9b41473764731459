/*
 * Renders each ThemeInfo entry of a Swing list or combo box as its name field, text only, on the
 * default renderer's label.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.uiconfiguration;

import com.elrorio.util.gui.ThemeInfo;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class ThemeCellRenderer extends DefaultListCellRenderer {

	final UiConfigPanel owner;

	public ThemeCellRenderer(UiConfigPanel owner) {
		this.owner = owner;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		label.setIcon(null);
		// Calling setText on this is the same as calling it on label, because
		// DefaultListCellRenderer returns itself as the component; value must be a non-null
		// ThemeInfo.
		setText(((ThemeInfo)value).name);
		return label;
	}
}
