/*
 * Swing action whose only effect is to ask a TriggerController to restore its triggers. Its label
 * and description come from a static array filled when the class is initialized. That happens
 * before any constructor runs, so the values are ready for the super call.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class RunControllerAction extends ContextAction {
    
    private final TriggerController controller;
    /**
     * Index 0 is the action label and index 1 its description.
     */
    private static final String[] encodedStrings = new String[] {
        xorToString(toMaskedChars("")),
        xorToString(toMaskedChars(""))
    };

    public RunControllerAction(EventContext context, TriggerController controller) {
        super(context, encodedStrings[0], encodedStrings[1]);
        // The controller is checked here, at construction, rather than each time the action fires.
        Assert.notNull(controller);
        this.controller = controller;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The event is not read; every firing makes the same call.
        controller.restoreTriggers();
    }
	
    /**
     * Only one-character inputs are XORed, with 0x08.
     */
    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x08;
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
                    encoded[i] = (char) (encoded[i] ^ 0x60);
                    break;
                case 1:
                    encoded[i] = (char) (encoded[i] ^ 0x48);
                    break;
                case 2:
                    encoded[i] = (char) (encoded[i] ^ 0x15);
                    break;
                case 3:
                    encoded[i] = (char) (encoded[i] ^ 0x76);
                    break;
                default:
                    encoded[i] = (char) (encoded[i] ^ 0x08);
                    break;
            }
        }
        return new String(encoded).intern();
	}
}
