/*
 * Orders locales by their display language in the JVM's default display locale, comparing those
 * names with String.compareTo, so the order follows character codes rather than collation.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import java.util.Comparator;
import java.util.Locale;

class LocaleNameComparator implements Comparator<Locale> {

	final LocaleAction localeAction;

	private LocaleNameComparator(LocaleAction localeAction) {
		this.localeAction = localeAction;
	}

	public int compare(Locale o1, Locale o2) {
		return o1.getDisplayLanguage().compareTo(o2.getDisplayLanguage());
	}

	LocaleNameComparator(LocaleAction localeAction, ConstructorMarker marker) {
		this(localeAction);
	}
}
