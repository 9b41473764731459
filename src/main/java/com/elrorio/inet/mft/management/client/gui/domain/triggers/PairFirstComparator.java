/*
 * Orders string pairs by their first element alone, in String.compareTo order. Second elements are
 * ignored, and a null first element makes compare throw.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.util.Pair;

import java.util.Comparator;

class PairFirstComparator implements Comparator<Pair<String, String>> {
    final TriggerSettingsPanel owner;

    PairFirstComparator(TriggerSettingsPanel owner) {
        this.owner = owner;
    }

    public int compare(Pair<String, String> pair1, Pair<String, String> pair2) {
        String s1 = pair1.first;
        String s2 = pair2.first;
        return s1.compareTo(s2);
    }
}
