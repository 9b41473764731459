/*
 * Wraps a request to show an upload form. It reads the form name and an optional repeated
 * file-name parameter from the request. It dispatches to its nested Handler through accept, which
 * casts the handler to that interface.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GetUploadFormMessage extends WebMsg {

    /**
     * These parameter names are public so that other code can build requests this message can
     * read.
     */
    public static final String FORM_PARAM = decode(prepare(""));
    public static final String FILENAME_PARAM = decode(prepare(""));

    /**
     * The order differs from FormDataMessage: here labels[1] is the message name and labels[0] is
     * the prefix in getParametersString.
     */
    private static final String[] labels = {
            decode(prepare("")),
            decode(prepare(""))
    };

    public GetUploadFormMessage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return labels[1];
    }

    @Override
    public String getParametersString() {
        return labels[0] + getForm();
    }

    public String getForm() {
        return requestContext.getParameter(FORM_PARAM);
    }

    public List<String> getFilenames() {
        // getParameters reads every value of the repeated parameter. A missing parameter gives an
        // empty list instead of null, and Arrays.asList gives a fixed-size list backed by the
        // array.
        String[] filenames = requestContext.getParameters(FILENAME_PARAM);
        return filenames != null ? Arrays.asList(filenames) : Collections.<String>emptyList();
    }

    /**
     * The cast throws ClassCastException unless the handler implements
     * GetUploadFormMessage.Handler.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    /**
     * Uses the same single-char XOR step as the other classes, with a constant of its own.
     */
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x22;
        }
        return chars;
    }

    // Restores a string constant stored in masked form.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * UploadFormMessageHandler implements this and binds itself for this message class on
     * connection setup.
     */
    public interface Handler extends EventHandler {

        void handle(GetUploadFormMessage message);

    }

}
