/*
 * Builds a panel that lists actions in a table backed by ActionsTableModel. The table is wrapped
 * in a scroll pane and given a standard border. getName supplies a localized title from a resource
 * bundle. The constructor wires everything, so the panel is ready as soon as asComponent is
 * called.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class ActionsPanel {

    private final Resources resources;
    private final JPanel panel;
    private final JTable table;
    /**
     * Built once at class initialization. Index 2 names the Resources bundle, index 1 is the key
     * for the panel title, and index 0 is the BorderLayout constraint for the scroll pane.
     */
    private static final String[] strings = {decode(xorChars("")), decode(xorChars("")),
            decode(xorChars(""))};

    /**
     * The list is handed to the table model as the same reference, and the model asserts it is
     * non-null.
     */
    public ActionsPanel(List<Action> list) {
        this.resources = new Resources(strings[2]);
        this.panel = new JPanel();
        // The table must exist before init runs, because initTable configures it and initPanel
        // wraps it.
        this.table = new JTable(new ActionsTableModel(list));
        init();
    }

    public String getName() {
        return resources.getString(strings[1]);
    }    

    public JComponent asComponent() {
        return panel;
    }

    /**
     * The table is configured before initPanel places it in the scroll pane.
     */
    private void init() {
        initTable();
        initPanel();
    }

    private void initTable() {
        // Column 1 is the description column in ActionsTableModel, so it is the one that gets the
        // tooltip renderer; column 0 keeps the default renderer.
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With reordering disabled, columns stay in model order on screen, matching the fixed
        // two-column layout of the model.
        table.getTableHeader().setReorderingAllowed(false);
    }

    private void initPanel() {
        panel.setLayout(new BorderLayout());
        panel.add(new JScrollPane(table), strings[0]);
        panel.setBorder(UITools.createRecommendedBorder());
    }    

    // First pass of unmasking a string constant.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6e;
        }
        return chars;
    }

    // Second pass of unmasking: XOR with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
