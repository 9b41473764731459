/*
 * Base for ComponentTree items whose view is a panel holding a JTabbedPane. The constructor
 * creates an empty panel, tab pane and provider list. Subclasses may replace panel before calling
 * build, which lays the tab pane into it with a gap-free BorderLayout. addTab records each
 * provider and adds a tab built from it. The same icon serves both the collapsed and the expanded
 * state.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.Resources;
import com.elrorio.util.gui.containers.ComponentTree;

import java.awt.BorderLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public abstract class TabbedTreeItem implements ComponentTree.Item {

	protected final Icon icon;

	private static final String[] strings = {
		decode(toChars("")),
		decode(toChars(""))
	};
	protected final Resources resources;
	protected JPanel panel;
	protected final JTabbedPane tabs;
	protected final List<TabProvider> items;
	public static int counter;

	public TabbedTreeItem(Icon icon) {
		this.icon = icon;
		this.resources = new Resources(strings[1]);
		this.panel = new JPanel();
		this.tabs = new JTabbedPane();
		this.items = new LinkedList<TabProvider>();
	}

	public Icon getIcon() {
		return icon;
	}

	public Icon getExpandedIcon() {
		return icon;
	}

	public JComponent asJComponent() {
		return panel;
	}

	public void addTab(TabProvider p) {
		items.add(p);
		// getTitle and build are each called once per add. The items list and the tab indices stay
		// in step as long as tabs are added only through this method.
		tabs.addTab(p.getTitle(), p.build());
	}

	/**
	 * Adds providers in argument order. Once ManagerErrorDialog.stopEarly is set, it stops right
	 * after adding the current provider.
	 */
	public void addTabs(TabProvider... items) {
		for (TabProvider item : items) {
			addTab(item);
			if (ManagerErrorDialog.stopEarly) {
				break;
			}
		}
	}

	protected void build() {
		layoutPanel();
	}

	protected void layoutPanel() {
		panel.setLayout(new BorderLayout(0, 0));
		panel.add(tabs, strings[0]);
	}

	// Decodes the obfuscated string constants.
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x4c;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 37;
					break;
				case 1:
					key = 1;
					break;
				case 2:
					key = 48;
					break;
				case 3:
					key = 96;
					break;
				default:
					key = 76;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
