package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;

/**
 * A WebDAV method on a resource of the session's file store; the resource is the request's path.
 */
public abstract class WebDavMsg extends WebMsg {

    protected WebDavMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getParametersString() {
        String path = getRequest().getPathInfo();
        // A request with no path info gives an empty string, so callers never see null.
        return path != null ? path : "";
    }
}
