/*
 * Notified by a TradingPartnerPanel when a partner is created, assigned, renamed or sent for
 * testing; every call passes the originating panel first.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.TradingPartner;

public interface PartnerListener {
	
	void partnerCreated(TradingPartnerPanel tradingPartnerPanel);
	
	void partnerAssigned(TradingPartnerPanel tradingPartnerPanel, TradingPartner tradingPartner);
	
	void partnerRenamed(TradingPartnerPanel tradingPartnerPanel, String partnerName);
	
	void partnerTestRequested(TradingPartnerPanel tradingPartnerPanel, TradingPartner tradingPartner);
}
