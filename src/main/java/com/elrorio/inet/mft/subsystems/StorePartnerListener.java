/*
 * Receives the outcome of a StorePartnerTask: completion with the stored TradingPartner, or an
 * abort.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.TradingPartner;

public interface StorePartnerListener {

    public void onStoreCompleted(StorePartnerTask storePartnerTask, TradingPartner tradingPartner);

    public void onStoreAborted(StorePartnerTask storePartnerTask);
}
