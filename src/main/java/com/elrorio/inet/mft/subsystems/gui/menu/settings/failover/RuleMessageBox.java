/*
 * Shows modal JOptionPane messages for the rule editor and reports each outcome to a
 * MessageListener once the pane closes. showInfo and showError both show an error-type message
 * under a shared title and then call the matching dismissal callback. confirmDelete builds its
 * question text only for an ExactSubstitutionRule, so other rule types get an empty message. It
 * asks a yes/no question and reports the answer; closing the pane without answering counts as no.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

import com.elrorio.inet.mft.IPRuleSubstitutor;
import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class RuleMessageBox {

    private final Component parent;
    private final Resources resources;

    public RuleMessageBox(Component parent) {
        this.parent = parent;
        // The bundle name comes from the string table, which is filled when the class loads.
        resources = new Resources(encodedStrings[2]);
    }

    public void showInfo(MessageListener listener) {
        JOptionPane.showMessageDialog(
                parent,
                resources.getString(encodedStrings[1]),
                resources.getString(encodedStrings[0]),
                JOptionPane.ERROR_MESSAGE);

        // JOptionPane.showMessageDialog blocks until the user closes it, so the callback runs only
        // after dismissal.
        listener.onInfoDismissed(this);
    }

    public void showError(MessageListener listener) {
        JOptionPane.showMessageDialog(
                parent,
                resources.getString(encodedStrings[3]),
                resources.getString(encodedStrings[0]),
                JOptionPane.ERROR_MESSAGE);

        listener.onErrorDismissed(this);
    }

    public void confirmDelete(MessageListener listener, IPRuleSubstitutor.SubstitutionRule rule) {
        String message = "";

        if (rule instanceof IPRuleSubstitutor.ExactSubstitutionRule)
        {
            // The rule's IP is passed as an argument when the message text is built from the
            // resource string.
            message = resources.getString(encodedStrings[4], ((IPRuleSubstitutor.ExactSubstitutionRule) rule).getIp());
        }

        // Returns YES_OPTION, NO_OPTION or CLOSED_OPTION; only YES_OPTION reaches the confirmation
        // branch.
        int result = JOptionPane.showConfirmDialog(
                parent,
                message,
                resources.getString(encodedStrings[5]),
                JOptionPane.YES_NO_OPTION);

        if (result == JOptionPane.YES_OPTION) {

            listener.onDeleteConfirmed(this);

            if (FailoverRulesPanel.counter == 0)
                return;
        }

        // Reached on a no answer or when the pane is closed, because CLOSED_OPTION differs from
        // YES_OPTION.
        listener.onDeleteDeclined(this);
    }

//** Decode section **
    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character string has its only character XORed with 114; longer strings pass
        // through unchanged.
        if (chars.length == 1) chars[0]^=114;
        return chars;
    }
    private static String decodeString(char chars[]) {
        int length = chars.length;
        for(int i = 0; i < length; i++) {
            // Each character is XORed with one of five values picked by its index modulo 5; for
            // example, index 5 gives 5 % 5 = 0, so that character is XORed with 24.
            chars[i]^=(i % 5 == 0) ? 24 : (i % 5 == 1 ? 64 : (i % 5 == 2 ? 9 : (i % 5 == 3) ? 93 : 114));
        }
        return new String(chars).intern();
    }
    /**
     * Built once when the class loads; the class refers to each entry by index.
     */
    private final static String[] encodedStrings = new String[] {
    		decodeString(encodeChars("")),
    		decodeString(encodeChars("")),
    		decodeString(encodeChars("")),
    		decodeString(encodeChars("")),
    		decodeString(encodeChars("")),
    		decodeString(encodeChars(""))
    	};
//** End decode **
}
