/*
 * Menu action that deletes the PGP key entry selected in a PgpKeyManagerPanel. It reads the
 * selected item's user id, asks for confirmation with that id, and asks the panel to remove the
 * item only on approval. Its four resource keys are computed at class load by the XOR helpers.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.pgp;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

public class DeleteKeyAction extends ContextAction {

    private final PgpKeyManagerPanel panel;

    private static final String[] resourceKeys = {
      xorToString(toMaskedChars("")),
      xorToString(toMaskedChars("")),
      xorToString(toMaskedChars("")),
      xorToString(toMaskedChars(""))
    };

    public DeleteKeyAction(EventContext context, PgpKeyManagerPanel panel) {
        // Keys 1 and 0 configure the action itself; keys 2 and 3 are kept for the confirmation
        // dialog.
        super(context, resourceKeys[1], resourceKeys[0]);
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        KeyItem keyItem = panel.getSelectedEntry();
        String name = keyItem.getUserId();
        // A null user id skips the dialog and the removal entirely, and the confirmation is asked
        // only after that check.
        if (name != null && confirmDelete(name)) {
            panel.removeEntry(keyItem);
        }
    }

    private boolean confirmDelete(String name) {
        return new Confirmation(context, resourceKeys[2], resourceKeys[3]).show(name);
    }

    /**
     * Only a one-character input is XORed here, with the constant the decoder uses at index
     * positions 4, 9 and so on.
     */
    private static char[] toMaskedChars(String s) {
        char[] result = s.toCharArray();
        if (result.length == 1) {
            result[0] ^= 0x7C;
        }
        return result;
    }

    /**
     * XORs each character in place with one of five constants chosen by its index modulo 5, then
     * interns the result.
     */
    private static String xorToString(char[] n) {
        for (int i = 0, len = n.length; i < len; i++) {
            n[i] ^= switch (i % 5) {
                case 0 -> 0x1C;
                case 1 -> 0x6F;
                case 2 -> 0x7D;
                case 3 -> 0x32;
                default -> 0x7C;
            };
        }
        return new String(n).intern();
    }
}
