/*
 * Shows the modal error and confirmation boxes for the access-rule editor. Each box is parented to
 * one owner component and worded from a resource bundle. An error box blocks until it is dismissed
 * and then calls the listener's onErrorDismissed. The delete box reports the user's answer back as
 * onRemoveConfirmed with the rule or as onRemoveCancelled. The bundle keys come from the string
 * table built when the class loads.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

import com.elrorio.inet.mft.security.IPAccessRule;

import java.awt.Component;

import javax.swing.JOptionPane;

public class AccessMessageDialogs {
    private final Component owner;
    private final com.elrorio.util.Resources resources;


    public AccessMessageDialogs(Component owner) {
        this.owner = owner;
        // The bundle name is a table entry. Static initializers run before any constructor, so the
        // table is always filled by this point.
        resources = new com.elrorio.util.Resources(strings[3]);
    }

    public void showEmptyAddressError(RuleConfirmListener source) {
        JOptionPane.showMessageDialog(owner, resources.getString(strings[2]), resources.getString(strings[0]), JOptionPane.ERROR_MESSAGE);
        source.onErrorDismissed();
    }

    public void showDuplicateError(RuleConfirmListener source, String name) {
        // The offending name is passed as a format argument, so the message can show which address
        // clashed.
        JOptionPane.showMessageDialog(owner, resources.getString(strings[1], name), resources.getString(strings[0]), JOptionPane.ERROR_MESSAGE);
        source.onErrorDismissed();
    }

    public void confirmDelete(RuleConfirmListener listener, IPAccessRule rule) {
        // Only an explicit Yes removes the rule. No, or closing the box (which returns
        // CLOSED_OPTION), goes to onRemoveCancelled.
        if (JOptionPane.showConfirmDialog(owner, resources.getString(strings[5], rule.getAddressMask()), resources.getString(strings[4]), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            listener.onRemoveConfirmed(rule);
        } else {
            listener.onRemoveCancelled();
        }
    }

    /**
     * Index order matters: 0 is the error title, 1 to 2 are the two error texts, 3 is the bundle,
     * and 4 to 5 are the delete title and prompt.
     */
    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    /**
     * A one-char input has that char XORed with an extra constant before the key pass. Empty or
     * longer inputs are passed on as they are.
     */
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) cs[0] ^= 0x51;
        return cs;
    }

    // Reverses the XOR encoding of the string constants with a repeating five-char key.
    private static String xorDecode(final char[] cs) {
        char[] key = {0x19, 0x04, 0x5e, 0x4a, 0x51};

        for (int i = 0, l = cs.length; i < l; i++) {
            cs[i] ^= key[i % key.length];
        }

        // Interning lets equal decoded keys share one String instance.
        return new String(cs).intern();
    }
}
