/*
 * List cell renderer that shows each entry as its help text instead of its toString form, while
 * keeping the default label styling for selection and focus.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class DescriptorRenderer extends DefaultListCellRenderer
{
	final LogPanel owner;

    public DescriptorRenderer(LogPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        JLabel component = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        component.setIcon(null);
        // The cast is unchecked, so every list value must be a LogSearchView; any other type
        // throws ClassCastException while the list paints.
        component.setText(((LogSearchView)value).getHelpText());
        return component;
    }
}
