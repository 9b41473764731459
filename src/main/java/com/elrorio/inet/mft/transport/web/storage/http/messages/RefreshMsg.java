package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

/**
 * Shows the current folder again: the page's default command, answered as a listing
 * (its handlers are the {@link ListMsg.Handler}s).
 */
public class RefreshMsg extends ListMsg {

    public RefreshMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    /**
     * Overrides the ListMsg name only, and accept is inherited. Handling stays with
     * ListMsg.Handler.
     */
    @Override
    public String getName() {
        return "REFRESH";
    }
}
