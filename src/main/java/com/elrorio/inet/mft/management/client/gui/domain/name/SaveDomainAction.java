/*
 * Saves a DomainTab's edited description. It checks the form, runs a DomainJobRunner for the tab's
 * domain name, and on success records the text as the new saved state. A failed job is reported as
 * an ErrorEvent fired on the context, not thrown.
 */
package com.elrorio.inet.mft.management.client.gui.domain.name;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class SaveDomainAction extends ContextAction {

    private final DomainTab domainPanel;
    private static final String[] labels = {decode(toChars("")),
            decode(toChars(""))};

    public SaveDomainAction(EventContext context, DomainTab domainPanel) {
        super(context, labels[1], labels[0]);
        Assert.notNull(domainPanel);
        this.domainPanel = domainPanel;
    }

    public void actionPerformed(ActionEvent event) {
        // Invalid input stops here; isCorrect has already shown the message and focused the field.
        if (!domainPanel.isFormCorrect()) {
            return;
        }
        String description = domainPanel.getDescription();
        try {
            DomainJobRunner task = new DomainJobRunner(context, domainPanel.getPanelName(), description);
            task.execute();
            // Reached only when execute did not throw, so a later revert restores the text just
            // saved.
            domainPanel.captureDescription();
        } catch (Throwable error) {
            // Any Throwable is reported. The saved copy is left alone, so revert still goes back
            // to the earlier text.
            new ErrorEvent(context, error, true).fire();
        }
    }

    /**
     * One-character strings get this file's mask; other lengths pass through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6e;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] chars) {
        // The key depends on position modulo 5; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
