/*
 * Adds a cancel path to SimpleFormController. A request carrying the cancel parameter counts as a
 * form submission even when it is not a POST. Such a request is answered with the configured
 * cancel view instead of the normal submission handling. The parameter name defaults to
 * PARAM_CANCEL and subclasses can change it. The cancel view must be set before a cancel request
 * arrives, or onCancel fails its assertion.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.util.Assert;

/**
 * Extension of {@link SimpleFormController} that
 * allows for form cancellation if specific control within form
 * was pressed
 *
 */
public class CancellableFormController extends SimpleFormController {

    private static final String PARAM_CANCEL = decodeXor(toXorChars(""));
    private static final String cancelErrorMessage  = decodeXor(toXorChars(""));

    private View cancelView;
    private String cancelParam;

    public CancellableFormController() {
        setCancelParam(PARAM_CANCEL);
    }

    /**
     * Gets the view that should be used for cancelation
     */
    public View getCancelView() {
        return cancelView;
    }

    /**
     * Assert.notNull rejects null, so once a cancel view is set it cannot be cleared.
     */
    public void setCancelView(View cancelView) {
        Assert.notNull(cancelView);

        this.cancelView = cancelView;
    }

    public String getCancelParam() {
        return cancelParam;
    }

    /**
     * The name is checked with Assert.isValidString before it is stored; the constructor's default
     * goes through the same check.
     */
    protected void setCancelParam(String cancelParam) {
        Assert.isValidString(cancelParam);

        this.cancelParam = cancelParam;
    }

    protected View processFormSubmission(RequestContext requestContext, ResponseContext responseContext) {

        // cancel if cancel button was pressed
        if (isCancel(requestContext)) {
            return onCancel(requestContext, responseContext);
        } else {
            return super.processFormSubmission(requestContext, responseContext);
        }
    }

    /**
     * This override pairs with processFormSubmission: a GET carrying the cancel parameter would
     * otherwise go to showNewForm in AbstractFormController and never reach onCancel.
     */
    protected boolean isFormSubmission(RequestContext requestContext) {
        return super.isFormSubmission(requestContext) || isCancel(requestContext);
    }

    protected View onCancel(RequestContext requestContext, ResponseContext responseContext) {

        View result = getCancelView();

        // Fails with cancelErrorMessage when setCancelView was never called.
        Assert.notNull(result, cancelErrorMessage);

        return result;
    }

    protected boolean isCancel(RequestContext requestContext) {
        // Only the parameter's presence matters; any non-null value, even an empty one, counts as
        // a cancel.
        return requestContext.getParameter(getCancelParam()) != null;
    }

    private static char[] toXorChars(String str) {
        char[] arr = str.toCharArray();
        if (arr.length == 1) {
            arr[0] = (char) (arr[0] ^ 5);
        }
        return arr;
    }

    private static String decodeXor(char[] arr) {
        for (int i = 0; (arr.length) > i; ++i) {
            arr[i] = (char) (arr[i] ^ (i % 5 == 0 ? 64 : i % 5 == 1 ? 42 : i % 5 == 2 ? 104 : i % 5 == 3 ? 60 : 5));
        }
        return new String(arr).intern();
    }
}
