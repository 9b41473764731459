/*
 * Bundles AdHocTransferAdvice objects into a request dispatched to a ValidationRequestHandler. The
 * handler's own boolean answer becomes the result of accept, and onNotHandled always throws
 * RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Arrays;
import java.util.Collection;

/**
 * Request which passes {@link AdHocTransferAdvice} objects to its handler.
 *
 */
public class AdHocTransferAdviceRequest2 implements Request<ValidationRequestHandler> {

    private final Collection<AdHocTransferAdvice> advices;

    public AdHocTransferAdviceRequest2(AdHocTransferAdvice... adHocTransferAdvices) {
        Assert.notNull(adHocTransferAdvices);
        // Arrays.asList gives a fixed-size list backed by the varargs array, so add or remove on
        // getAdvices throws UnsupportedOperationException, and changes to the caller's array show
        // through.
        advices = Arrays.asList(adHocTransferAdvices);
    }

    public Collection<AdHocTransferAdvice> getAdvices() {
        return advices;
    }

    public boolean accept(ValidationRequestHandler adHocTransferAdviceRequestHandler, EventContext eventContext)
            throws RequestException {
        return adHocTransferAdviceRequestHandler.handle(this, eventContext);
    }

    public void onNotHandled() throws RequestException {
        throw new Request.RequestNotHandledException(this);
    }
}
