/*
 * Checked exception with no message; it is built only through the placeholder constructor, which
 * ignores its argument.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

class WebSettingsException extends Exception {

	private WebSettingsException() {
	}

	WebSettingsException(WebSettingsPlaceholder placeholder) {
		this();
	}
}
