package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.inet.mft.Function;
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

public class FunctionsPanel {

    private final Resources resources = new Resources(strings[0]);
    private final JPanel panel;
    private final JTable table;

    public FunctionsPanel(List<Function> functions) {
        this.panel = new JPanel();
        this.table = new JTable(new FunctionsTableModel(functions));
        init();
    }

    public String getName() {
        return resources.getString(strings[2]);
    }

    public JComponent asComponent() {
        return panel;
    }

    private void init() {
        initTable();
        panel.setLayout(new BorderLayout());
        panel.add(new JScrollPane(table), strings[1]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    private void initTable() {
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.getColumnModel().getColumn(2).setCellRenderer(new TooltipTableCellRenderer());
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
    }

    private static final String[] strings = new String[]{
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars(""))
    };

    private static char[] toKeyedChars(String string) {
        char[] characters = string.toCharArray();
        if (characters.length == 1) {
            characters[0] ^= 0x2e;
        }
        return characters;
    }

    private static String decodeStrings(char[] characters) {
        for (int i = 0, length = characters.length; i < length; i++) {
            characters[i] ^= (i % 5 == 0 ? '\u0002' : i % 5 == 1 ? 'w' : i % 5 == 2 ? 'w' : i % 5 == 3 ? 'S' : '.');
        }
        return new String(characters).intern();
    }
}
