/*
 * Base for wizard pages: puts a MessageBanner and a caller-supplied content panel into a
 * BorderLayout and ties wizard navigation to the page's own verification. Subclasses fill the
 * banner and implement isCorrect, which allowsNext consults whenever the wizard asks whether it
 * may move forward.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.WizardPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public abstract class AbstractWizardPanel extends ContextPanel implements Verifiable, WizardPanel {
	protected MessageBanner banner;
	protected JPanel contentPanel;

	public AbstractWizardPanel(EventContext context, JPanel panel) {
		super(context);

		setLayout(new BorderLayout(0, 0));

		banner = new MessageBanner();
		add(banner, strings[1]);

		// A null content panel is rejected here, before it is stored or added; the banner has
		// already been added by this point.
		Assert.notNull(panel);
		contentPanel = panel;
		add(contentPanel, strings[0]);
	}

	public boolean allowsNext() {
		return isCorrect();
	}

	/**
	 * Going back is never blocked, whatever state the page is in.
	 */
	public boolean allowsPrevious() {
		return true;
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 6);
		}
		return chars;
	}

	private static String xorDecode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int xorKey;
			switch (i % 5) {
			case 0:
				xorKey = 6;
				break;
			case 1:
				xorKey = 79;
				break;
			case 2:
				xorKey = 75;
				break;
			case 3:
				xorKey = 62;
				break;
			default:
				xorKey = 6;
			}
			chars[i] = (char) (chars[i] ^ xorKey);
		}
		return new String(chars).intern();
	}

	private static final String[] strings = { xorDecode(
			toXorChars("")), xorDecode(toXorChars("")) };
	public static int flag;
}
