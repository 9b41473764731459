/*
 * Action listener that ignores the event details and calls onSelectByName on the web theme panel
 * it was built with.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FirstActionListener implements ActionListener {
	
	final WebThemePanel panel;
	
	FirstActionListener(WebThemePanel panel) {
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent evt) {
		panel.onSelectByName();
	}
}
