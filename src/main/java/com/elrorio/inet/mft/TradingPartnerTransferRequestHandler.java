package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface TradingPartnerTransferRequestHandler extends Request.RequestHandler {

    void process(TradingPartnerTransferRequest request, EventContext eventContext) throws Request.RequestException;
}
