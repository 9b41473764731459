/*
 * On selection events only, makes the AccountFormPanel refill its restrict directory and refresh
 * its two spinners.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class TemplateStateListener
	implements ItemListener
{

	final AccountFormPanel panel;

	TemplateStateListener(AccountFormPanel formPanel)
	{
		panel = formPanel;
	}

	public void itemStateChanged(ItemEvent event)
	{
		// Deselection events are skipped, so the refresh runs once per change rather than twice.
		if(event.getStateChange() == ItemEvent.SELECTED)
		{
			panel.autofillRestrictDir();
			panel.updateUrlBrandingsSpinner();
			panel.updateDropZonesSpinner();
		}
	}
}
