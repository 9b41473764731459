/*
 * Wraps a request that submits the field values for one file of an upload form. The form name and
 * the file name come from two dedicated request parameters. getParameterNames leaves those two
 * out, so a handler can copy just the user's fields. accept dispatches the message by casting the
 * handler to the nested Handler interface.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FormDataMessage extends WebMsg {

    /**
     * Request parameter names for the form and the file. getParameterNames removes both from what
     * it returns.
     */
    private static final String FORM_PARAM = decode(prepare(""));
    private static final String FILENAME_PARAM = decode(prepare(""));

    /**
     * labels[0] is the message name, and labels[1] is the prefix placed before the form name in
     * getParametersString.
     */
    private static final String[] labels = {
            decode(prepare("")),
            decode(prepare(""))
    };

    public FormDataMessage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return labels[0];
    }

    @Override
    public String getParametersString() {
        return labels[1] + getForm();
    }

    public String getForm() {
        return requestContext.getParameter(FORM_PARAM);
    }

    public String getFilename() {
        return requestContext.getParameter(FILENAME_PARAM);
    }

    public Set<String> getParameterNames() {
        // The names are copied into a new set, so removing the two control parameters does not
        // touch the request's own parameter names.
        Set<String> result = new HashSet<String>();
        result.addAll(Collections.list(requestContext.getRequest().getParameterNames()));
        result.remove(FORM_PARAM);
        result.remove(FILENAME_PARAM);
        return result;
    }

    public String[] getParameterValues(String name) {
        // Reads the raw request and returns every value of a repeated parameter.
        // FileUploadData.setValue later joins them into one string.
        return requestContext.getRequest().getParameterValues(name);
    }

    /**
     * The cast throws ClassCastException if the handler does not implement
     * FormDataMessage.Handler, so only such handlers should be bound for this message type.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    /**
     * Uses the same masking scheme as the other message classes but with its own constants, so
     * these constants are restored only by this class's decode.
     */
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x27;
        }
        return chars;
    }

    // Restores a string constant stored in masked form.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * UploadFormMessageHandler implements this and binds itself for this message class when a
     * connection is set up.
     */
    public interface Handler extends EventHandler {

        void handle(FormDataMessage message);

    }
}
