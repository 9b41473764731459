/*
 * Implements the ClipboardMenu contract as a Swing popup with three items for copy, cut and paste.
 * The constructor creates the items and runs init. init sets plain fonts, adds the items to the
 * popup, attaches one ActionListener per item, and sets labels from a Resources bundle together
 * with the Ctrl+C, Ctrl+X and Ctrl+V accelerators. show stores the caller's listener before it
 * displays the popup. Each item's action then calls the matching fire method, which passes this
 * menu to that stored listener.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.clipboard.ClipboardMenu;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class ClipboardPopupMenu implements ClipboardMenu {

	/**
	 * Built once at class load. Entry 0 names the Resources bundle, and entries 1 to 3 are the
	 * label keys for paste, cut and copy, in that order.
	 */
	private static final String[] strings = {
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))
	};
	private final Resources resources;
	private final JPopupMenu popupMenu;
	private final JMenuItem copyItem;
	private final JMenuItem cutItem;
	private final JMenuItem pasteItem;
	/**
	 * Set by each show call and read by the fire methods. It stays null until show has run, so a
	 * fire before the first show throws a NullPointerException.
	 */
	private ClipboardMenu.Listener listener;

	public ClipboardPopupMenu() {
		this.resources = new Resources(strings[0]);
		this.popupMenu = new JPopupMenu();
		this.copyItem = new JMenuItem();
		this.cutItem = new JMenuItem();
		this.pasteItem = new JMenuItem();
		init();
	}

	@Override
	public void show(ClipboardMenu.Listener listener, Component component, int x, int y) {
		Assert.notNull(listener);
		this.listener = listener;
		popupMenu.show(component, x, y);
	}

	@Override
	public void hide() {
		popupMenu.setVisible(false);
	}

	@Override
	public void setCopyEnabled(boolean enabled) {
		copyItem.setEnabled(enabled);
	}

	@Override
	public void setCutEnabled(boolean enabled) {
		cutItem.setEnabled(enabled);
	}

	@Override
	public void setPasteEnabled(boolean enabled) {
		pasteItem.setEnabled(enabled);
	}

	/**
	 * The item listeners call these methods. They reach whichever listener the latest show stored,
	 * not the listener that was current when the menu was built.
	 */
	protected void fireCopy() {
		listener.onCopy(this);
	}

	protected void fireCut() {
		listener.onCut(this);
	}

	protected void firePaste() {
		listener.onPaste(this);
	}

	private void init() {
		configureFonts();
		buildMenu();
		addListeners();
		setupLabels();
	}

	private void configureFonts() {
		copyItem.setFont(copyItem.getFont().deriveFont(Font.PLAIN));
		cutItem.setFont(cutItem.getFont().deriveFont(Font.PLAIN));
		pasteItem.setFont(pasteItem.getFont().deriveFont(Font.PLAIN));
	}

	private void buildMenu() {
		popupMenu.add(copyItem);
		popupMenu.add(cutItem);
		popupMenu.add(pasteItem);
	}

	private void addListeners() {
		copyItem.addActionListener(new CopyListener(this));
		cutItem.addActionListener(new CutListener(this));
		pasteItem.addActionListener(new PasteListener(this));
	}

	private void setupLabels() {
		copyItem.setText(resources.getString(strings[3]));
		copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK));
		cutItem.setText(resources.getString(strings[2]));
		cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK));
		pasteItem.setText(resources.getString(strings[1]));
		pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK));
	}

	// Decodes the obfuscated string constants.
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x34;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 34;
					break;
				case 1:
					key = 120;
					break;
				case 2:
					key = 96;
					break;
				case 3:
					key = 53;
					break;
				default:
					key = 52;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
