/*
 * Orders trading partners by comparing their names; the SelectionHandler constructor ignores its
 * argument and delegates to the no-argument one.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.TradingPartner;

import java.util.Comparator;

class PartnerNameComparator implements Comparator<TradingPartner> {

    PartnerNameComparator() {
    }

    public int compare(TradingPartner o1, TradingPartner o2) {
        return o1.getName().compareTo(o2.getName());
    }

    /* synthetic */
    PartnerNameComparator(SelectionHandler outer) {
        this();
    }
}
