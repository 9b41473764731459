/*
 * Orders WebTheme objects by name, using String's case-sensitive lexicographic compareTo.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.WebTheme;

import java.util.Comparator;

class WebThemeNameComparator implements Comparator<WebTheme> {
	WebThemeNameComparator() {
	}

	public int compare(WebTheme one, WebTheme other) {
		// A theme with a null name on the left side throws NullPointerException.
		return one.getName().compareTo(other.getName());
	}
}
