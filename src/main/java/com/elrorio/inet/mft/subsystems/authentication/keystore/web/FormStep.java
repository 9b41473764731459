/*
 * Handles one form request. If the owner treats the message as a submission of this step's form,
 * the message runs its validation through a FormValidator over the helper, and a passing run goes
 * to the optional callback. A view is then chosen, filled with the result and helper, and rendered
 * to the response. The views and form name must be set through the static setters before submit;
 * the callback may stay null.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;

class FormStep<M extends KeyStoreWebMsg> {

    final KeyStoreMessageHandler owner;
    private static final String helperAttribute = xorToString(toXorChars(""));

    private View errorView, successView;
    private String formName;
    private ResultCallback<M> callback;

    FormStep(KeyStoreMessageHandler owner) {
        this.owner = owner;
    }

    public final void submit(M msg, ViewHelper helper) {
        ResponseResult result = msg.getResult();
        // Validation and the callback run only for a submission. The && skips runValidation
        // otherwise, and a false return keeps the callback from running.
        if (isSubmission(msg) && msg.runValidation(new FormValidator(helper))) {
            notifyCallback(msg, helper, result);
        }
        // The success view needs both a submission and a successful result. Anything else,
        // including a request that is not a submission, gets the error view.
        View view = isSubmission(msg) && result.isSuccess() ? successView : errorView;
        populateView(view, msg, helper);
        view.render(msg.getRequest(), msg.getResponse());
    }

    /**
     * With no callback set, a valid submission goes straight on to view selection.
     */
    protected void notifyCallback(M msg, ViewHelper helper, ResponseResult result) {
        if (callback != null) {
            callback.handle(msg, helper, result);
        }
    }

    protected void populateView(View view, M msg, ViewHelper helper) {
        view.addObject(msg.getResult());
        // The helper is stored under this class's fixed attribute name so the rendered view can
        // reach it.
        view.addObject(helperAttribute, helper);
    }

    private boolean isSubmission(M msg) {
        return owner.isFormSubmission(formName, msg);
    }

    // Setters used by the owning handler; each returns the value it stored.
    static View setSuccessView(FormStep step, View view) {
        step.successView = view;
        return view;
    }

    static View setErrorView(FormStep step, View view) {
        step.errorView = view;
        return view;
    }

    static String setFormName(FormStep step, String formName) {
        step.formName = formName;
        return formName;
    }

    static ResultCallback setCallback(FormStep step, ResultCallback callback) {
        step.callback = callback;
        return callback;
    }

    // Decodes the obfuscated string constants.
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) cs[0] ^= (byte) 16;
        return cs;
    }

    private static String xorToString(char[] cs) {
        for (int i = 0, csLength = cs.length; i < csLength; i++) {
            switch (i % 5) {
                case 0:
                    cs[i] ^= (char) 108;
                    break;
                case 1:
                    cs[i] ^= (char) 10;
                    break;
                case 2:
                    cs[i] ^= (char) 102;
                    break;
                case 3:
                    cs[i] ^= (char) 109;
                    break;
                default:
                    cs[i] ^= (char) 16;
            }
        }
        return new String(cs).intern();
    }
}
