/*
 * Button action that discards an unapplied choice in an AuthenticationPanel by putting its choice
 * panel back to the service the panel last applied. It changes no server state and only calls
 * reselectService. The restored service is whatever syncSelectedService last stored, or the
 * default found when the panel was built, which can be null.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class RevertServiceAction extends ContextAction {
    private final AuthenticationPanel authPanel;

    public RevertServiceAction(EventContext context, AuthenticationPanel authPanel) {
        // The two resource keys are passed to ContextAction in order, 0 then 1.
        super(context, resourceKeys[0], resourceKeys[1]);
        Assert.notNull(authPanel);
        this.authPanel = authPanel;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        authPanel.reselectService();
    }

    private static final String[] resourceKeys;

    static {
        String[] strs = new String[2];
        strs[0] = xorToString(toMaskedChars(""));
        strs[1] = xorToString(toMaskedChars(""));
        resourceKeys = strs;
    }

    /**
     * A one-character literal is XORed with 93; longer ones pass through for xorToString.
     */
    private static char[] toMaskedChars(String s1) {
        char[] c = s1.toCharArray();
        if (c.length == 1){
            c[0] = (char)((char)c[0] ^ 93);
        }
        return c;
    }

    // Restores an XOR-masked string
    private static String xorToString(final char[] chars) {
        final char[] result = chars;
        for (int length = result.length, i = 0; length > i; ++i) {
            final char[] array = result;
            final int n = i;
            final char c = array[n];
            char c2 = ' ';
            // The key cycles every five characters, so index 5 reuses the index 0 key.
            switch (i % 5) {
                case 0: {
                    c2 = '\f';
                    break;
                }
                case 1: {
                    c2 = 'C';
                    break;
                }
                case 2: {
                    c2 = '\002';
                    break;
                }
                case 3: {
                    c2 = 'O';
                    break;
                }
                default: {
                    c2 = ']';
                    break;
                }
            }
            array[n] = (char)(c ^ c2);
        }
        return new String(result).intern();
    }
}
