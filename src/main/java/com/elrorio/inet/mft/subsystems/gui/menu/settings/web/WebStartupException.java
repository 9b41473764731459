/*
 * Checked exception with no message; it is built only through the placeholder constructor, which
 * ignores its argument.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

class WebStartupException extends Exception {

	private WebStartupException() {
	}

	WebStartupException(WebSettingsPlaceholder placeholder) {
		this();
	}
}
