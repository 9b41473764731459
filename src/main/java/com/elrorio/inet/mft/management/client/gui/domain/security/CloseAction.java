/*
 * Action whose only effect is to ask its SecurityPanel to refresh its controls. Its two
 * constructor texts are built when the class loads by XORing chars with a key chosen by position,
 * the same way as the other actions here but with different keys.
 */
package com.elrorio.inet.mft.management.client.gui.domain.security;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class CloseAction extends ContextAction {

  private final SecurityPanel target;

  private static final String [] labels = {
    xorToString(toMaskedChars("")),
    xorToString(toMaskedChars("")),
  };

  public CloseAction(EventContext context, SecurityPanel target) {
    super(context, labels[0], labels[1]);
    Assert.notNull(target);
    this.target = target;
  }

  public void actionPerformed(ActionEvent e) {
    target.refreshControls();
  }

	// Decoding helpers for obfuscated string literals.
	private static char[] toMaskedChars(String p) {
		char[] chars = p.toCharArray();
		// A single char is XORed with 112 before xorToString XORs it again with 22 at index 0.
		if (chars.length == 1) {
			chars[0] ^= 112;
		}
		return chars;
	}

	
	private static String xorToString(char[] p) {
		char[] chars = p;
		// The key repeats every five chars: index 6 gives 6 % 5 = 1 and so key 89.
		for (int i = 0, n = chars.length; i < n; i++) {
			int xor = 0;
			switch (i % 5) {
				case 0:
					xor = 22;
					break;
				case 1:
					xor = 89;
					break;
				case 2:
					xor = 56;
					break;
				case 3:
					xor = 61;
					break;
				default:
					xor = 112;
			}
			chars[i] = (char)(chars[i] ^ xor);
		}
		
		return new String(chars).intern();
	}
}
