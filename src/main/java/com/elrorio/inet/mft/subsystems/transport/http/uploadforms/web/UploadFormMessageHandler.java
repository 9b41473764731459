/*
 * Runs the upload-form flow for a connection. On connection setup it registers itself for two
 * message types, then it serves the form page and collects the submitted field values per file.
 * State lives in the HTTP session: a FormData with the submitted values, and a list of file names
 * still waiting for data. A show-form request with file names seeds that list for non-batch forms.
 * Each data submission stores its values and removes its file from the list, then either renders a
 * final view or forwards internally. The internal-request check keeps a forwarded request from
 * reseeding the list.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.TransferEventHandler;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.event.AbstractEvent;

import java.util.LinkedList;
import java.util.List;

public class UploadFormMessageHandler implements TransferEventHandler, FormDataMessage.Handler, GetUploadFormMessage.Handler {

    /**
     * Session key for the LinkedList of file names still waiting for data.
     */
    public static final String REMAINING_FILES_SESSION_ATTRIBUTE = decode(prepare(""));

    /**
     * How the indexes are used: 0 is the form view, 1 the view for an unknown form, 2 the model
     * key for the next file name, 3 and 4 connection attribute keys, 5 the connection attribute
     * holding the form list, 6 the internal forward target and 7 the final view.
     */
    private static final String[] labels = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
    };

    /**
     * Runs on a connection setup event. It stores each message class under a connection attribute
     * and binds this handler, so later requests of those types reach the handle methods below.
     */
    public void handle(ProtocolEvent protocolEvent) {
        ConnectionContext connectionContext = protocolEvent.getState();

        connectionContext.setAttribute(labels[4], GetUploadFormMessage.class);
        connectionContext.bind(GetUploadFormMessage.class, this);

        connectionContext.setAttribute(labels[3], FormDataMessage.class);
        connectionContext.bind(FormDataMessage.class, this);
    }

    public void handle(GetUploadFormMessage message) {
        int flip = FileUploadData.breakAfterFirst;

        RequestContext requestContext = message.getRequestContext();

        // A missing or unknown form name gives null, which renders the error view and stops.
        Form form = getForm(message.getForm(), message.getConnection());
        if (form == null) {
            new JstlView(labels[1]).render(message.getRequest(), message.getResponse());
            message.setHandled();
            return;
        }

        // The remaining-files list is replaced only on a direct request for a non-batch form.
        // Forwards and includes, such as the one issued after a data submission, keep the existing
        // list so progress is not reset. Batch forms never seed it.
        if (!form.isBatch() && !isInternalResourceRequest(requestContext)) {
            setRemainigFiles(message.getFilenames(), requestContext);
        }
        LinkedList<String> filenames = getRemainingFiles(requestContext);
        // next is the first file still missing data. It is null when the list is empty or was
        // never stored, for example for batch forms.
        String next = !filenames.isEmpty() ? filenames.getFirst() : null;

        View view = new JstlView(labels[0]);
        view.addObject(form);
        view.addObject(labels[2], next);
        view.render(message.getRequest(), message.getResponse());
        message.setHandled();

        if (AbstractEvent.flipped) {
            flip++;
            FileUploadData.breakAfterFirst = flip;
        }
    }

    public void handle(FormDataMessage message) {
        int flip = FileUploadData.breakAfterFirst;
        RequestContext requestContext = message.getRequestContext();
        Form form = getForm(message.getForm(), message.getConnection());
        if (form == null) {
            new JstlView(labels[1]).render(message.getRequest(), message.getResponse());
            message.setHandled();
            return;
        }
        // FormData is created on the first submission and then reused from the session, so its
        // batch flag is fixed by the form seen at that time.
        FormData formData = getFormData(form, requestContext);
        FileUploadData fileUploadData = newFileUploadData(message);

        // The file-name parameter is the key. In batch mode it is ignored, and the new data
        // replaces the single shared entry.
        formData.setFileData(message.getFilename(), fileUploadData);
        List<String> remainingFiles = getRemainingFiles(requestContext);
        // Removes the first matching name in place from the session list. When no list was stored,
        // the removal is made on a new, unstored list and has no lasting effect.
        remainingFiles.remove(message.getFilename());

        // Batch forms, or non-batch forms with no files left, get the final view; otherwise the
        // request is forwarded internally. Example: with remaining [a, b], submitting a leaves
        // [b], so the request is forwarded. Submitting b then empties the list, and the final view
        // renders.
        View view = (form.isBatch() || !form.isBatch() && remainingFiles.isEmpty()) ?
                new JstlView(labels[7]) :
                new InternalResourceView(labels[6]);
        view.render(message.getRequest(), message.getResponse());
        message.setHandled();

        if (flip != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    /**
     * Copies the request's user parameters, which exclude the form and file-name parameters, into
     * a new FileUploadData tied to the message's form.
     */
    private FileUploadData newFileUploadData(FormDataMessage message) {
        int flip = FileUploadData.breakAfterFirst;
        FileUploadData fileUploadData = new FileUploadData(message.getForm());
        for (String name : message.getParameterNames()) {
            fileUploadData.setValue(name, message.getParameterValues(name));
            if (flip != 0) {
                break;
            }
        }
        return fileUploadData;
    }

    private FormData getFormData(Form form, RequestContext requestContext) {
        // The session value is cast to FormData, so an object of another type under this key
        // raises ClassCastException.
        FormData formData = (FormData) requestContext.getHttpSessionAttribute(FormData.SESSION_ATTRIBUTE);
        if (formData == null) {
            formData = new FormData(form.getName(), form.isBatch());
            requestContext.setHttpSessionAttribute(FormData.SESSION_ATTRIBUTE, formData);
        }
        return formData;
    }

    /**
     * Searches the connection's form list for an exact name match and returns null when none
     * matches. The list attribute must be present, because iterating a null list throws
     * NullPointerException.
     */
    private Form getForm(String name, ConnectionContext context) {
        final int flip = FileUploadData.breakAfterFirst;
        for (Form form : getUploadForms(context)) {
            if (form.getName().equals(name)) {
                return form;
            }
            if (flip != 0) {
                break;
            }
        }
        return null;
    }

    private LinkedList<String> getRemainingFiles(RequestContext requestContext) {
        LinkedList<String> list =
                (LinkedList<String>) requestContext.getHttpSessionAttribute(REMAINING_FILES_SESSION_ATTRIBUTE);
        // When no list is stored, a fresh list is returned that is not saved, so changes to it are
        // lost.
        return list != null ? list : new LinkedList<>();
    }

    /**
     * Stores a copy, so later removals do not touch the caller's list. From GetUploadFormMessage
     * that list is a fixed-size array view that would reject removal.
     */
    private void setRemainigFiles(List<String> remaining, RequestContext requestContext) {
        requestContext.setHttpSessionAttribute(
                REMAINING_FILES_SESSION_ATTRIBUTE, new LinkedList<>(remaining));
    }


    private List<Form> getUploadForms(ConnectionContext connectionContext) {
        // Unchecked cast of the connection attribute to a list of forms.
        return (List<Form>) connectionContext.getAttribute(labels[5]);
    }

    /**
     * True for servlet include or forward dispatches, as WebTools decides.
     */
    private boolean isInternalResourceRequest(RequestContext requestContext) {
        return WebTools.isIncludeRequest(requestContext.getRequest()) ||
                WebTools.isForwardRequest(requestContext.getRequest());
    }

    /**
     * Applies the same single-char XOR step with this class's own constant.
     */
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x34;
        }
        return chars;
    }

    // Restores a string constant stored in masked form.
    private static String decode(char[] chars) {
        // Uses the same five-key cycle as the other classes, with keys of its own.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
