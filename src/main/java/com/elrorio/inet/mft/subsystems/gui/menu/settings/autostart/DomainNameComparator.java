/*
 * Orders domain entries by name with String.compareTo, so the order is case-sensitive and compares
 * UTF-16 code units; the flag is not considered.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.autostart;

import com.elrorio.util.Pair;

import java.util.Comparator;

class DomainNameComparator implements Comparator<Pair<String, Boolean>> {

    final AutoStartPanel panel;

    DomainNameComparator(AutoStartPanel panel) {
        this.panel = panel;
    }

    public int compare(Pair<String, Boolean> o1, Pair<String, Boolean> o2) {
        return o1.first.compareTo(o2.first);
    }
}
