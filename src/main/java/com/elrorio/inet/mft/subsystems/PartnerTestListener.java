/*
 * Receives the outcome of a PartnerTestTask: completion with the tested partner, or cancellation.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.TradingPartner;

public abstract interface PartnerTestListener
{
    public abstract void onTestCompleted(PartnerTestTask task, TradingPartner partner);
    public abstract void onTestCancelled(PartnerTestTask task);
}
