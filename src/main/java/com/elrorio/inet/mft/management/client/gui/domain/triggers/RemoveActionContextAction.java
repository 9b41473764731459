/*
 * Swing action that deletes the selected row of an action table after the user confirms. The
 * confirmation is given a display name made from the row's action class: the class name without
 * its package, then rewritten by two regular-expression replacements. Nothing happens when no row
 * is selected or when the confirmation returns false.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class RemoveActionContextAction extends ContextAction {

    private static final String actionName = xorToString(toMaskedChars(""));
    private static final String actionDescription = xorToString(toMaskedChars(""));
    private static final String confirmTitle = xorToString(toMaskedChars(""));
    private static final String confirmMessage = xorToString(toMaskedChars(""));
    /**
     * Index 2 is replaced with index 1, then index 0 with index 3, so the second replacement works
     * on the output of the first.
     */
    private static final String[] encodedStrings = new String[] {
        xorToString(toMaskedChars("")),
        xorToString(toMaskedChars("")),
        xorToString(toMaskedChars("")),
        xorToString(toMaskedChars(""))
    };

    private final JTable table;

    public RemoveActionContextAction(EventContext context, JTable table) {
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent event) {
        int selectedRow = table.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }
        ActionTableModel model = (ActionTableModel) table.getModel();
        // The context is read before removal only so its class name can be shown in the
        // confirmation.
        if (confirmRemoval(model.getContext(selectedRow))) {
            model.removeRow(selectedRow);
        }
    }

    private boolean confirmRemoval(ActionContext context) {
        return new Confirmation(this.context, confirmTitle, confirmMessage).show(actionDisplayName(context));
    }

    private String actionDisplayName(ActionContext context) {
        String className = context.getActionClass().getName();
        // lastIndexOf returns -1 when there is no dot, so substring(0) keeps the whole name;
        // a.b.FooAction becomes FooAction.
        String name = className.substring(className.lastIndexOf('.') + 1);
        // replaceAll treats its first argument as a regular expression, not literal text.
        name = name.replaceAll(encodedStrings[2], encodedStrings[1]);
        name = name.replaceAll(encodedStrings[0], encodedStrings[3]);
        return name;
    }
	
    /**
     * One-character inputs get XOR 0x35 here; longer ones reach xorToString unchanged.
     */
    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x35;
        }
        return chars;
    }

    // Decodes a string masked with a repeating five-key XOR.
	private static String xorToString(char[] encoded) {
        int keyLen = 5;
        int encodedLen = encoded.length;
        for (int i = 0; i < encodedLen; i++) {
            switch (i % keyLen) {
                case 0:
                    encoded[i] = (char) (encoded[i] ^ 0x2f);
                    break;
                case 1:
                    encoded[i] = (char) (encoded[i] ^ 0x72);
                    break;
                case 2:
                    encoded[i] = (char) (encoded[i] ^ 0x22);
                    break;
                case 3:
                    encoded[i] = (char) (encoded[i] ^ 0x36);
                    break;
                default:
                    encoded[i] = (char) (encoded[i] ^ 0x35);
                    break;
            }
        }
        return new String(encoded).intern();
	}
}
