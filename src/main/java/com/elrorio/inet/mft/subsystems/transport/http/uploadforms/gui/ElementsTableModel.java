/*
 * Swing table model keeping an ordered list of form elements, one per row, shown in four columns:
 * name, type label, value text and required flag. Each cell uses double dispatch: `getValueAt`
 * calls `accept` on the element, and the matching `visit` returns a localized type label paired
 * with the element's value text. If visiting throws, the cell falls back to a fallback label and
 * an empty value. Every mutator fires `fireTableDataChanged` so attached tables redraw. `moveUp`
 * and `moveDown` return the row's new index, so a caller can keep the moved element selected.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.DropdownElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.MemoElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.MultiselectElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.RadioElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.TextElement;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.StringTools;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ElementsTableModel extends AbstractTableModel implements TextElement.Visitor, MemoElement.Visitor, DropdownElement.Visitor, MultiselectElement.Visitor, RadioElement.Visitor {

    private final Resources resources = new Resources(ElementsTableModel.strings[1]);

    /**
     * This is a linked list, so `get(row)` and `set(row)` walk the list to reach their index.
     */
    private final List<FormElement> rows = CollectionTools.newLinkedList();

    /**
     * Returns a new array, so changing it leaves the rows alone, though the element objects
     * themselves are shared.
     */
    public FormElement[] get() { return rows.toArray(new FormElement[rows.size()]); }

    public void set(FormElement[] elements) {
        // The old rows are replaced rather than appended to, and only a single change event fires.
        rows.clear();
        rows.addAll(CollectionTools.list(elements));
        fireTableDataChanged();
    }

    public FormElement get(int row) { return rows.get(row); }

    public void add(FormElement element) {
        rows.add(element);
        fireTableDataChanged();
    }

    public void set(FormElement element, int row) {
        rows.set(row, element);
        fireTableDataChanged();
    }

    public void remove(int row) {
        rows.remove(row);
        fireTableDataChanged();
    }

    public int moveUp(int row) {
        // If the row is already the first, it is returned unchanged and no event fires; for
        // example, row 2 is removed and reinserted at 1, and 1 is returned.
        int result = row;
        if (row > 0) {
            int moveRow = row - 1;
            rows.add(moveRow, rows.remove(row));
            fireTableDataChanged();
            result = moveRow;
        }
        return result;
    }

    public int moveDown(int row) {
        int result = row;
        // The last row stays put and is returned as is; for example, row 0 of 3 moves to 1.
        if (row < (getRowCount() - 1)) {
            int moveRow = row + 1;
            rows.add(moveRow, rows.remove(row));
            fireTableDataChanged();
            result = moveRow;
        }
        return result;
    }

    public int getColumnCount() { return 4; }

    @Override
    public String getColumnName(int column) { return resources.getString(strings[7] + column + strings[8]); }

    @Override
    public Class<?> getColumnClass(int column) { return column == 3 ? Boolean.class : Object.class; }

    public int getRowCount() { return rows.size(); }

    public Object getValueAt(int row, int column) {
        final FormElement element = rows.get(row);
        // The element is visited for every cell, even for columns 0 and 3, which do not use the
        // visitor's result.
        Pair<String, String> elementValues = getElementValues(element);
        switch (column) {
            case 0:
                return element.getName();
            case 1:
                return elementValues.getFirst();
            case 2:
                return elementValues.getSecond();
            case 3:
                return element.isRequired();
        }
        // Any column outside 0 to 3 ends here.
        throw new IndexOutOfBoundsException();
    }

    public Pair<String, String> visit(TextElement element) { return Pair.pair(resources.getString(strings[2]), element.getValue()); }

    public Pair<String, String> visit(MemoElement element) { return Pair.pair(resources.getString(strings[4]), element.getValue()); }

    /**
     * Multi-value elements show their values joined through `StringTools.combine` with an empty
     * string argument.
     */
    public Pair<String, String> visit(DropdownElement element) { return Pair.pair(resources.getString(strings[5]), StringTools.combine("", element.getValues())); }

    public Pair<String, String> visit(MultiselectElement element) { return Pair.pair(resources.getString(strings[0]), StringTools.combine("", element.getValues())); }

    public Pair<String, String> visit(RadioElement element) { return Pair.pair(resources.getString(strings[6]), StringTools.combine("", element.getValues())); }

    private Pair<String, String> getElementValues(FormElement element) {
        try {
            // The cast is unchecked; any exception thrown while visiting, including a
            // `ClassCastException`, yields the fallback pair, so one bad element cannot break
            // table rendering.
            return (Pair<String, String>)element.accept(this);
        } catch (Exception e) {
            return Pair.pair(resources.getString(strings[3]), "");
        }
    }

    /**
     * Built when the class loads; index 1 names the resource bundle, and indexes 7 and 8 frame the
     * column-name keys.
     */
    private static final String[] strings = new String[]{
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")),
    };
    private static char[] toChars(final String s) {
        final char[] charArray = s.toCharArray();
        // Only a one-character input gets this extra XOR with 10 before `decode` runs.
        if (charArray.length == 1) charArray[0] ^= 10;
        return charArray;
    }
    // XORs each character with a repeating five-value key
    private static String decode(final char[] input) {
        // The array is overwritten in place and the result is interned.
        final char[] output = input;
        final int length = output.length;

        for (int i = 0; i < length; i++) {
            char c = output[i];
            char key;
            switch (i % 5) {
                case 0: key = 95;    break;
                case 1: key = 44;    break;
                case 2: key = 101;    break;
                case 3: key = 116;    break;
                default: key = 10;    break;
            }
            output[i] = (char)(c^key);
        }
        return new String(output).intern();
    }
}
