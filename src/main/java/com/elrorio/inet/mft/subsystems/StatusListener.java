package com.elrorio.inet.mft.subsystems;

public interface StatusListener {

    /**
     * Both callbacks receive the reporting task; this one also gets the partner name.
     */
    void notifyChangedWithMessage(DeleteTradingPartnerTask task, String partnerName);

    void notifyChanged(DeleteTradingPartnerTask task);
}
