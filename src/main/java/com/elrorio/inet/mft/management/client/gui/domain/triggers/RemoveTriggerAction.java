/*
 * Swing action that removes the selected trigger from a trigger table's model once the user
 * confirms. It reads the trigger at the selected row and shows a confirmation naming that trigger.
 * It calls removeTrigger on the model only if the confirmation returns true, and does nothing when
 * no row is selected.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class RemoveTriggerAction extends ContextAction {

    private static final String actionName = xorToString(toMaskedChars(""));
    private static final String actionDescription = xorToString(toMaskedChars(""));
    private static final String confirmTitle = xorToString(toMaskedChars(""));
    private static final String confirmMessage = xorToString(toMaskedChars(""));

    private final JTable table;

    public RemoveTriggerAction(EventContext context, JTable table) {
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent event) {
        int selectedRow = table.getSelectedRow();
        // getSelectedRow returns -1 when no row is selected.
        if (selectedRow == -1) {
            return;
        }
        TriggerTableModel model = (TriggerTableModel) table.getModel();
        // The trigger is fetched only to put its name in the confirmation; removal itself uses the
        // row index.
        if (confirmDeletion(model.getTrigger(selectedRow))) {
            model.removeTrigger(selectedRow);
        }
    }

    private boolean confirmDeletion(Trigger trigger) {
        // Title and message are fixed; the trigger name is passed as the argument to show.
        return new Confirmation(context, confirmTitle, confirmMessage).show(trigger.getName());
    }

	/**
	 * XOR with 0x05 is applied only to one-character inputs.
	 */
	private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x05;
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
                    encoded[i] = (char) (encoded[i] ^ 0x28);
                    break;
                case 1:
                    encoded[i] = (char) (encoded[i] ^ 0x6b);
                    break;
                case 2:
                    encoded[i] = (char) (encoded[i] ^ 0x40);
                    break;
                case 3:
                    encoded[i] = (char) (encoded[i] ^ 0x62);
                    break;
                default:
                    encoded[i] = (char) (encoded[i] ^ 0x05);
                    break;
            }
        }
        return new String(encoded).intern();
	}
}
