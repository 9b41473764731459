/*
 * Runs a two-view form flow. showForm returns the form view loaded with the current ResponseResult
 * and the map from referenceData. processFormSubmission calls validate, then either shows the form
 * again when the result holds an error or hands off to onSubmit, which returns the success view
 * with the result attached. Subclasses change the flow by overriding referenceData, validate and
 * onSubmit.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;

import java.util.HashMap;
import java.util.Map;

public class SimpleFormController extends AbstractFormController {

    private View formView;
    private View successView;

    public View getFormView() {
        return formView;
    }

    /**
     * Both views must be set before use, since showForm and onSubmit call them without a null
     * check; the setters reject null through Assert.notNull.
     */
    public void setFormView(View formView) {
        Assert.notNull(formView);
        this.formView = formView;
    }

    public View getSuccessView() {
        return successView;
    }

    public void setSuccessView(View successView) {
        Assert.notNull(successView);
        this.successView = successView;
    }

    @Override
    protected View showForm(RequestContext requestContext, ResponseContext responseContext) {
        View formView = getFormView();
        formView.addObject(responseContext.getResult());
        Map<String, Object> model = referenceData(requestContext, responseContext);
        formView.addModel(model);
        return formView;
    }

    protected Map<String, Object> referenceData(RequestContext requestContext, ResponseContext responseContext) {
        return new HashMap<String, Object>();
    }

    @Override
    protected View processFormSubmission(RequestContext requestContext, ResponseContext responseContext) {
        View resultView;
        ResponseResult result = responseContext.getResult();
        validate(requestContext, result);
        // With the default no-op validate, only an error already present in the result sends the
        // request back to the form.
        if (result.isError()) {
            resultView = showForm(requestContext, responseContext);
        } else {
            resultView = onSubmit(requestContext, responseContext);
        }
        return resultView;
    }

    protected View onSubmit(RequestContext requestContext, ResponseContext responseContext) {
        View successView = getSuccessView();
        return successView.addObject(responseContext.getResult());
    }

    protected void validate(RequestContext requestContext, ResponseResult result) {
    }

    protected TaggedProperties getMessages(RequestContext requestContext) {
        TaggedProperties props = new TaggedProperties();
        // The object returned by WebTools is the one used, not the fresh one passed in.
        props = WebTools.getJstlAwareProperties(requestContext.getRequest(), props);
        return props;
    }
}
