/*
 * Carries a collection of AdHocTransferAdvice objects to an AdHocTransferAdviceRequestHandler.
 * accept passes the request to handle and returns whatever boolean the handler gives back, while
 * onNotHandled raises RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Collection;

public class AdHocTransferAdviceRequest implements Request<AdHocTransferAdviceRequestHandler> {

    /**
     * Null until setAdvices is called; that setter checks its argument with Assert.notNull.
     */
    private Collection<AdHocTransferAdvice> advices;

    public Collection<AdHocTransferAdvice> getAdvices() {
        return advices;
    }

    public void setAdvices(Collection<AdHocTransferAdvice> advices) {
        Assert.notNull(advices);
        this.advices = advices;
    }

    public boolean accept(AdHocTransferAdviceRequestHandler handler, EventContext context) throws RequestException {
        return handler.handle(this, context);
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }
}
