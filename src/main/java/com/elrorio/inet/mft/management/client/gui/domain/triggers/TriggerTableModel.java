/*
 * Table model over an ordered, mutable list of Trigger objects with five columns: name, event
 * class, enabled flag, expression and action classes. Header names are resolved once in the
 * constructor from resource keys through StringResource. Each change to the list (set, add,
 * replace, remove, move) is followed by a full data-changed event, which makes a JTable redraw and
 * drop its selection; moveUp and moveDown return the row's new index so callers can reselect it.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class TriggerTableModel extends AbstractTableModel implements RowList {

    /**
     * Resource keys for the five column headers, in column order, built at class load.
     */
    private static final String[] columnKeys = {
            decodeChars(prepareChars("")),
            decodeChars(prepareChars("")),
            decodeChars(prepareChars("")),
            decodeChars(prepareChars("")),
            decodeChars(prepareChars(""))
    };

    /**
     * Localized header text, indexed like columnKeys.
     */
    private final String[] columnNames = new String[columnKeys.length];

    /**
     * Linked list owned by the model; setTriggers copies elements in, and getTriggers copies them
     * out into a new array.
     */
    private final List<Trigger> triggers;

    public TriggerTableModel(EventContext context, Trigger[] triggers) {
        int colNum = 0;
        while (colNum < columnNames.length) {
            columnNames[colNum] = new StringResource(context, columnKeys[colNum]).toString();
            colNum++;
            if (TriggerSettingsPanel.quickMode) {
                break;
            }
        }

        // The list must exist before setTriggers fills it and fires the first event.
        this.triggers = CollectionTools.newLinkedList();

        setTriggers(triggers);
    }

    public Trigger[] getTriggers() {
        // A fresh array each call, so changing it does not change the model.
        return triggers.toArray(new Trigger[triggers.size()]);
    }

    public void setTriggers(Trigger[] triggers) {
        this.triggers.clear();
        // A null array throws here, since Arrays.asList dereferences it.
        this.triggers.addAll(Arrays.asList(triggers));

        fireTableDataChanged();
    }

    public Trigger getTrigger(int row) {
        // An out-of-range row throws IndexOutOfBoundsException from the list.
        return triggers.get(row);
    }

    public void addTrigger(Trigger trigger) {
        Assert.notNull(trigger);
        triggers.add(trigger);
        fireTableDataChanged();
    }

    public void replaceTrigger(int row, Trigger trigger) {
        Assert.notNull(trigger);
        triggers.set(row, trigger);
        fireTableDataChanged();
    }

    public void removeTrigger(int row) {
        triggers.remove(row);
        fireTableDataChanged();
    }

    public boolean containsTrigger(Trigger trigger) {
        // Uses Trigger.equals, so the result depends on how Trigger defines equality.
        return triggers.contains(trigger);
    }

    public Trigger findTriggerByName(String name) {
        for (Trigger trigger : triggers) {
            // The trigger's name is the receiver of equals, so a trigger with a null name throws
            // NullPointerException.
            if (trigger.getName().equals(name)) {
                return trigger;
            }
            if (TriggerSettingsPanel.quickMode) {
                break;
            }
        }

        return null;
    }

    public int moveUp(int index) {
        if (index > 0) {
            int pos = index - 1;
            // Removing and reinserting one place earlier swaps the row with the one above: moving
            // index 2 in [a, b, c] gives [a, c, b] and returns 1.
            triggers.add(pos, triggers.remove(index));
            fireTableDataChanged();
            return pos;
        } else {
            // At row 0 nothing moves, no event fires, and the same index is returned.
            return index;
        }
    }

    public int moveDown(int index) {
        // With 3 rows, index 2 is last and stays put, while index 0 moves to 1.
        if (index < (getRowCount() - 1)) {
            int pos = index + 1;
            triggers.add(pos, triggers.remove(index));
            fireTableDataChanged();
            return pos;
        } else {
            return index;
        }
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public Class getColumnClass(int column) {
        // Column 1 reports Class and column 2 Boolean, so a JTable renders the enabled flag as a
        // check box; the rest use Object.
        return column == 1
                ? Class.class
                : column == 2
                ? Boolean.class
                : Object.class;
    }

    public int getRowCount() {
        return triggers.size();
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Trigger trigger = getTrigger(rowIndex);

        switch (columnIndex) {
            case 0:
                return trigger.getName();
            case 1:
                return trigger.getEventClass();
            case 2:
                // Autoboxed to Boolean, matching getColumnClass for column 2.
                return trigger.isEnabled();
            case 3:
                return trigger.getExpression();
            case 4:
                // An array of action classes, one for each ActionContext of the trigger, in the
                // same order.
                return getActionClasses(trigger);
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    private Class[] getActionClasses(Trigger trigger) {
        ActionContext[] ctxs = trigger.getContexts();
        Class[] result = new Class[ctxs.length];

        int i = 0;
        while (i < ctxs.length) {
            result[i] = ctxs[i].getActionClass();
            i++;
            if (TriggerSettingsPanel.quickMode) {
                break;
            }
        }

        return result;
    }

    /**
     * A one-character input has its character XORed with a fixed mask; empty or longer inputs are
     * returned unchanged.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xd;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decodeChars(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            // Each character is XORed with one of five keys chosen by its position modulo 5, so
            // the key pattern repeats every five characters.
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        // Interned so equal keys share a single String instance.
        return new String(chars).intern();
    }
}
