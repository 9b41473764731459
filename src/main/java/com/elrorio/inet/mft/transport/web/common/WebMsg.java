/*
 * Base for named web messages that carry the request and response contexts of one HTTP exchange,
 * plus a connection context handed to NamedEvent2. Both contexts are asserted non-null and are
 * then fixed for the message's lifetime. The getters delegate to them for the servlet request, the
 * servlet response, the response result and domain resource lookup.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.NamedEvent2;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class WebMsg extends NamedEvent2 {

    protected final RequestContext requestContext;
    protected final ResponseContext responseContext;
    public static boolean continueFlag;

    protected WebMsg(RequestContext requestContext, ResponseContext responseContext) {
        // The connection context is the request context's session; requestContext is dereferenced
        // here before the null assertion, so a null value fails with a NullPointerException.
        this(requestContext.getSession(), requestContext, responseContext);
    }

    protected WebMsg(ConnectionContext connectionContext, RequestContext requestContext, ResponseContext responseContext) {
        super(connectionContext);
        Assert.notNull(requestContext);
        this.requestContext = requestContext;
        Assert.notNull(responseContext);
        this.responseContext = responseContext;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public HttpServletRequest getRequest() {
        return requestContext.getRequest();
    }

    public ResponseContext getResponseContext() {
        return responseContext;
    }

    public HttpServletResponse getResponse() {
        return responseContext.getResponse();
    }

    public ResponseResult getResult() {
        return responseContext.getResult();
    }

    public TaggedProperties getDomainResources(String name, boolean create) {
        return requestContext.getDomainResources(name, create);
    }
}
