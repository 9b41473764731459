/*
 * Context action that throws away unsaved edits in a DomainPanel by calling its discardChanges
 * method. The labels array holds two strings: index 1 is passed to ContextAction as the name and
 * index 0 as the description.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class ReloadAction extends ContextAction {

    private final DomainPanel panel;

    public ReloadAction(EventContext context, DomainPanel panel) {
        super(context, labels[1], labels[0]);
        // The panel must be non-null, because actionPerformed calls it without a check.
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.discardChanges();
    }

    /**
     * Both entries are built when the class loads, through the two helpers below.
     */
    private static final String labels[] = {
        xorToString(toMaskedChars("")),
        xorToString(toMaskedChars(""))
    };

    /**
     * Returns the source as chars. A lone character gets the same XOR key that the fifth position
     * of the cycle uses.
     */
    static private char[] toMaskedChars(String source)
        {
            final char chars[] = source.toCharArray();
            if (chars.length == 1)
                chars[0] ^= 48;
            return chars;
        }

    /**
     * Cycles through five XOR keys by index mod 5 and changes the array in place before interning
     * the resulting string.
     */
    static private String xorToString(char chars[])
        {
            char res[] = chars;
            for (int i = 0, l = res.length; i < l; i++) switch (i % 5)
            {
                case 0:
                    res[i] ^= 24;
                    break;
                case 1:
                    res[i] ^= 34;
                    break;
                case 2:
                    res[i] ^= 106;
                    break;
                case 3:
                    res[i] ^= 18;;
                    break;
                default:
                    res[i] ^= 48;
            }
            return new String(res).intern();
        }

}
