package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.inet.mft.Function;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.Three;

import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class FunctionsTableModel extends AbstractTableModel {

    private final List<Three<String, String, String>> rows;
    private final Resources resources;

    public FunctionsTableModel(List<Function> userFunctions) {
        this.rows = getRows(userFunctions);
        this.resources = new Resources(strings[1]);
    }

    public int getColumnCount() {
        return 3;
    }

    public int getRowCount() {
        return rows.size();
    }

    @Override
    public String getColumnName(int column) {
        return resources.getString(strings[0] + column);
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Three<String, String, String> row = rows.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return row.getFirst();
            case 1:
                return row.getSecond();
            case 2:
                return row.getThird();
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    private List<Three<String, String, String>> getRows(List<Function> userFunctions) {
        List<Three<String, String, String>> rows = CollectionTools.newLinkedList();
        for (Function function : userFunctions) {
            String functionName = function.getClass().getSimpleName().replaceAll(strings[3], strings[5]).replaceAll(strings[4], strings[2]);
            for (Map.Entry<String, String> entries : function.getTemplates().entrySet()) {
                rows.add(Three.three(functionName, entries.getKey(), entries.getValue()));
            }
        }
        return rows;
    }

    private static final String[] strings = new String[]{
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars(""))
    };

    private static char[] toKeyedChars(String string) {
        char[] characters = string.toCharArray();
        if (characters.length == 1) {
            characters[0] ^= 6;
        }
        return characters;
    }

    private static String decodeStrings(char[] characters) {
        for (int i = 0, length = characters.length; i < length; i++) {
            characters[i] ^= (i % 5 == 0 ? 'O' : i % 5 == 1 ? '^' : i % 5 == 2 ? '[' : i % 5 == 3 ? 'S' : '\u0006');
        }
        return new String(characters).intern();
    }
}
