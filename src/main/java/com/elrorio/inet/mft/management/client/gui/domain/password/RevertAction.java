/*
 * Revert button and menu action for a PasswordPanel2: triggering it makes the owner refill its
 * form from the last saved descriptor, which drops any unsaved edits. Its two display strings are
 * decoded when the class loads and passed to ContextAction.
 */
package com.elrorio.inet.mft.management.client.gui.domain.password;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class RevertAction extends ContextAction {

    private final PasswordPanel2 owner;
    
    final static private String[] strings = { xorToString(toMaskedChars("")), xorToString(toMaskedChars("")) };

	public RevertAction(EventContext context, PasswordPanel2 owner) {
		super(context, strings[0], strings[1]);
		Assert.notNull(owner);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		// Does nothing else: it contacts no server and does not change the saved descriptor.
		owner.reloadFromDescriptor();
	}

	private static char[] toMaskedChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 3;
		}
		return chars;
	}

	// Decodes an embedded string constant with a repeating five-value XOR key.
	private static String xorToString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 32;
					break;
				case 1:
					key = 7;
					break;
				case 2:
					key = 25;
					break;
				case 3:
					key = 1;
					break;
				default:
					key = 3;
					break;
			}
			chars[i] ^= (char) key;
		}
		return new String(chars).intern();
	}
}
