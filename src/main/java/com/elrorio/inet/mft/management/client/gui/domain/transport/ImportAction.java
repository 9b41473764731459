/*
 * Button action that makes a WebDavConfigPanel apply its default configuration. Its label is
 * resolved through StringResource from a constant that the two static helpers build. The owner
 * must be non-null and is fixed at construction.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ImportAction extends AbstractAction {

    public ImportAction(EventContext context, WebDavConfigPanel owner) {
        super(new StringResource(context, label).toString());
        Assert.notNull(owner);
        this.owner = owner;
    }

    private final WebDavConfigPanel owner;

    /**
     * Reads defaultConfiguration from the owner at click time, so the action applies whatever
     * default the panel holds at that moment.
     */
    public void actionPerformed(ActionEvent e) {
        owner.applyDefault(owner.defaultConfiguration);
    }

    private static final String label = xorToString(xorChars(""));

    /**
     * Returns the source as chars. A single character is XORed with the key that xorToString
     * applies at positions 4, 9 and so on.
     */
    static private char[] xorChars(String source)
        {
            final char chars[] = source.toCharArray();
            if (chars.length == 1)
                chars[0] ^= 6;
            return chars;
        }

    /**
     * XORs each char in place with a key chosen by its index mod 5 and returns the interned
     * string. The label constant is built here when the class loads.
     */
    static private String xorToString(char chars[])
        {
            char res[] = chars;
            for (int i = 0, l = res.length; i < l; i++) switch (i % 5)
            {
                case 0:
                    res[i] ^= 15;
                    break;
                case 1:
                    res[i] ^= 73;
                    break;
                case 2:
                    res[i] ^= 15;
                    break;
                case 3:
                    res[i] ^= 14;;
                    break;
                default:
                    res[i] ^= 6;
            }
            return new String(res).intern();
        }

}
