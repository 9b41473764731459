/*
 * Passes the item of each item event, cast to AccountTemplate, to the AccountPanel to apply.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.vfs.AccountTemplate;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class TemplateSelectionListener
	implements ItemListener
{

	final AccountPanel panel;

	TemplateSelectionListener(AccountPanel accountPanel)
	{
		panel = accountPanel;
	}

	/**
	 * There is no state check, so it runs for deselection events as well as selection events.
	 */
	public void itemStateChanged(ItemEvent event)
	{
		panel.applyTemplate((AccountTemplate)event.getItem());
	}
}
