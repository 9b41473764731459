/*
 * Connects the exit menu entry and onExit to ExitConfirmDialog, and serves as the ProgressControl
 * that the dialog reports to. A confirmed exit calls start. start stops the HeartBeat and closes
 * the Manager, both fetched from the Registry by the two keys in strings, and then ends the
 * process with status 0. A refusal calls stop, which does nothing.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.HeartBeat;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;

public class ExitHandler implements SelectionListener, ProgressControl {

	private static final String[] strings = {
		decode(toChars("")),
		decode(toChars(""))
	};
	private final ExitConfirmDialog dialog;

	public ExitHandler(ExitConfirmDialog dialog) {
		Assert.notNull(dialog);
		this.dialog = dialog;
	}

	@Override
	public void handle(MenuEntry entry) {
		dialog.confirm(this);
	}

	@Override
	public void start() {
		((HeartBeat) Registry.get(strings[0])).stop();
		((Manager) Registry.get(strings[1])).close();
		System.exit(0);
	}

	@Override
	public void stop() {}

	public void onExit() {
		dialog.confirm(this);
	}

	// Decodes the obfuscated string constants.
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x6f;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 67;
					break;
				case 1:
					key = 93;
					break;
				case 2:
					key = 76;
					break;
				case 3:
					key = 86;
					break;
				default:
					key = 111;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
