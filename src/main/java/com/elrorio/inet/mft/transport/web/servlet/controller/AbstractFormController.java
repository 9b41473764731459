package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.util.event.AbstractEvent;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Abstraction for controllers that should render a form on GET request and
 * POST a form on POST request.
 * Method showForm is responsible for rendering the form via {@link ResponseContext} API.
 * Inheritors can override showNewForm to customize rendering of a new form.
 */
public abstract class AbstractFormController extends AbstractController {

    protected AbstractFormController() {
        setCacheSeconds(0);
    }

    public View handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        int skipFlag = AbstractController.skipFlag;
        RequestContext requestContext = new RequestContext(request);
        ResponseContext responseContext = new ResponseContext(response);
        if (isFormSubmission(requestContext)) {
            return processFormSubmission(requestContext, responseContext);
        } else {
            View view = showNewForm(requestContext, responseContext);
            if (skipFlag != 0) {
                AbstractEvent.flipped = !AbstractEvent.flipped;
            }
            return view;
        }
    }

    /**
     * Method that processes regular form rendering, e.g. GET for resources
     */
    protected abstract View showForm(RequestContext requestContext, ResponseContext responseContext);

    protected abstract View processFormSubmission(RequestContext requestContext, ResponseContext responseContext);

    protected View showNewForm(RequestContext requestContext, ResponseContext responseContext) {
        return showForm(requestContext, responseContext);
    }

    protected boolean isFormSubmission(RequestContext requestContext) {
        return isPostMethod(requestContext.getRequest());
    }
}
