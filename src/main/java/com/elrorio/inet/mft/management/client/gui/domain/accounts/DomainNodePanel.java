/*
 * Tab panel for one domain node, with an accounts tab and a templates tab. The constructor loads
 * the domain's templates into one AccountTemplateTableModel and hands it to both panels, so they
 * share one model. showMenu offers the accounts panel's create and details actions. destroy
 * unbinds the accounts panel from the context before the superclass cleanup.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.management.client.gui.common.IdentifiedTabPanel;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public final class DomainNodePanel extends IdentifiedTabPanel {

	/**
	 * Loaded once, at class initialization, from a class resource.
	 */
	private final static Icon icon = new ImageIcon(DomainNodePanel.class.getResource(xorDecode(toXorChars(""))), "");

	private final static String title = xorDecode(toXorChars(""));

	private final AccountListPanel accountsPanel;
	private final AccountTemplatePanel templatesPanel;

	public DomainNodePanel(EventContext context, DomainDescriptor descriptor) {
		super(context, descriptor.getName());

		// The templates must be loaded before either panel is built, because both constructors
		// take the model.
		AccountTemplateTableModel templateModel = loadTemplates(descriptor);
		accountsPanel = new AccountListPanel(context, descriptor.getName(), templateModel);
		templatesPanel = new AccountTemplatePanel(context, descriptor.getName(), templateModel);

		tabs.addTab(accountsPanel.toString(), accountsPanel);
		tabs.addTab(templatesPanel.toString(), templatesPanel);
	}

	public void showMenu(Component component, int x, int y) {
		JPopupMenu popupMenu = new JPopupMenu();

		// A new popup is built on each call, and each item's font is switched to plain.
		JMenuItem menuItem = new JMenuItem(accountsPanel.getEditAction());
		menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
		popupMenu.add(menuItem);
		popupMenu.addSeparator();

		menuItem = new JMenuItem(accountsPanel.getExportAction());
		menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
		popupMenu.add(menuItem);

		popupMenu.show(component, x, y);
	}

	public String getText() {
		return toString();
	}

	public Icon getIcon() {
		return icon;
	}

	public String toString() {
		return title;
	}

	public void destroy() {
		// Of the two panels, only the accounts panel binds context events, so only it needs
		// unbinding here.
		accountsPanel.unbindContext();
		super.destroy();
	}

	private AccountTemplateTableModel loadTemplates(DomainDescriptor descriptor) {
		AccountTemplateTableModel model = new AccountTemplateTableModel(context);
		AccountTemplateServiceDescriptor descriptor2 = (AccountTemplateServiceDescriptor) descriptor.findServiceDescriptor(
				AccountTemplateServiceDescriptor.class);
		// A domain without a template service descriptor gets a fresh default descriptor, so
		// getTemplates is never called on null.
		if (descriptor2 == null)
			descriptor2 = new AccountTemplateServiceDescriptor();

		model.setTemplates(descriptor2.getTemplates());

		return model;
	}

	/**
	 * Prepares characters for xorDecode; a one-character string first gets an extra XOR.
	 */
	private static char[] toXorChars(String s) {
		char[] x = s.toCharArray();
		if (x.length == 1)
			x[0] ^= 124;

		return x;
	}

	/**
	 * XORs each character with a five-value key repeated by index, then interns the result.
	 */
	private static String xorDecode(char[] x) {
		for (int i = 0, length = x.length; i < length; i++)
			x[i] ^= (char) (new int[] { 91, 110, 2, 29, 124 }[i % 5]);

		return new String(x).intern();
	}
}
