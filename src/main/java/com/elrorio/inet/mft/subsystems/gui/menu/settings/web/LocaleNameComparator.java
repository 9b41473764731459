/*
 * Orders locales alphabetically by display language, so two locales with the same language compare
 * as equal.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import java.util.Comparator;
import java.util.Locale;

/**
 * Compares two locales by display language.
 */
public class LocaleNameComparator
        implements Comparator<Locale> {

    public int compare(Locale o1, Locale o2) {
        return o1.getDisplayLanguage().compareTo(o2.getDisplayLanguage());
    }
}
