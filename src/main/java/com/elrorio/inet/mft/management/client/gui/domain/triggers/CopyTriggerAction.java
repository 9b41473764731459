/*
 * Provides a context action that duplicates the trigger in the selected row of a JTable. It reads
 * the selected index, builds a new Trigger from the one at that index, prepends a fixed prefix to
 * the copy's name and hands the copy to the table's TriggerTableModel through addTrigger. Its
 * label, description and prefix are static strings built by decode when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * Copies the selected trigger under a prefixed name and adds the copy to the table model
 */
final class CopyTriggerAction extends ContextAction {
    private static final String name = decode(toChars(""));
    private static final String description = decode(toChars(""));
    private static final String prefix = decode(toChars(""));
    private final JTable table;

    public CopyTriggerAction(EventContext context, JTable table) {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent event) {
        int index = table.getSelectedRow();
        // getSelectedRow returns -1 when no row is selected, so the action does nothing in that
        // case.
        if (index == -1) {
            return;
        }
        // The cast requires the table to be backed by a TriggerTableModel; any other model throws
        // ClassCastException here.
        TriggerTableModel model = (TriggerTableModel) table.getModel();
        Trigger source = model.getTrigger(index);
        Trigger target = new Trigger(source);
        // setName is called on the new object, so the selected trigger keeps its own name.
        target.setName(prefix + target.getName());
        model.addTrigger(target);
    }

    // Strings are stored XOR-scrambled and decoded when the class loads.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-char input gets this extra XOR, so that single char is XORed with 4 here and
        // then with 105 in decode.
        if (chars.length == 1) {
            chars[0] ^= 4;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each char is XORed with one of five keys picked by index % 5, so indexes 0 and 5 share
        // key 105, indexes 1 and 6 share 49, and so on; the result is interned.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
