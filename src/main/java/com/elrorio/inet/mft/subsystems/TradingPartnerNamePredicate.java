/*
 * Matches trading partners whose name equals the given name ignoring case; for example, "Acme"
 * matches "ACME".
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.TradingPartner;
import com.elrorio.util.functor.UnaryPredicate;

class TradingPartnerNamePredicate
extends UnaryPredicate<TradingPartner> {
    private final String partnerName;

    TradingPartnerNamePredicate(String partnerName) {
        this.partnerName = partnerName;
    }

    @Override
    public boolean evaluate(TradingPartner tradingPartner) {
        return this.partnerName.equalsIgnoreCase(tradingPartner.getName());
    }

    /**
     * The SelectionHandler argument is ignored; this constructor only delegates to the
     * one-argument form.
     */
    TradingPartnerNamePredicate(String string, SelectionHandler selectionHandler) {
        this(string);
    }
}
