/*
 * Collects per-file form data, one form per file, which DropZoneController later reads through
 * DropZoneRequestState. A GET with form and filename parameters stores the file names as a sorted
 * set in the HTTP session, keyed by the drop zone's web id. Each submit copies the named form's
 * element values into FileUploadData, files it in the request's FormData under the current file
 * name, and removes that name from the set. A non-batch form is shown again for the next remaining
 * name; a batch form or an empty set ends with the superclass's submit handling. Forms are looked
 * up by name among those the application context returns for a DropZoneRequest built from the
 * request's web name and path.
 */
package com.elrorio.inet.mft.subsystems.dropzone.web.servlet;

import com.elrorio.inet.mft.subsystems.dropzone.DropZoneRequestState;
import com.elrorio.inet.mft.subsystems.dropzone.web.DropZoneRequest;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web.FileUploadData;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web.FormData;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.controller.SimpleFormController;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.util.StringTools;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.Request;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

@SuppressObfuscation
public class DropZoneUploadFormController extends SimpleFormController  {

    /**
     * Built at class load the same way as DropZoneController's constants, but with this class's
     * own keys below.
     */
    private static final String REMAINING_FILES_ATTRIBUTE_PATTERN = decodeXor(toXorChars(""));
    private static final String FILENAME_PARAM                    = decodeXor(toXorChars(""));
    private static final String FORM_PARAM                        = decodeXor(toXorChars(""));

    /**
     * Returned by showNewForm when validation fails; set in the constructor and replaceable
     * through setErrorView.
     */
    private View errorView;

    /**
     * strings is declared below the constructor but, being static, is filled at class load before
     * any instance exists; index 0 is the error view, 1 the form view, 2 the success view, and 3
     * to 5 are used as messages and a model key.
     */
    public DropZoneUploadFormController() {
        setFormView(new JstlView(strings[1]));
        setSuccessView(new JstlView(strings[2]));
        setErrorView(new JstlView(strings[0]));
    }

    private static final String[] strings = {
        decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars(""))
    };

    public View getErrorView() {
        return errorView;
    }

    public void setErrorView(View errorView) {
        this.errorView = errorView;
    }

    @Override
    protected Map<String, Object> referenceData(RequestContext requestContext, ResponseContext responseContext) {
        // Builds a fresh model instead of merging the superclass's reference data: the web id
        // under strings[5], the matching Form or null under FORM_PARAM, and the raw filename
        // parameter under FILENAME_PARAM.
        boolean disableObfuscatorFlow = DropZoneController.stopFlag;
        Map<String, Object> map = new HashMap<String, Object>();

        map.put(strings[5], DropZoneRequestState.getWebId(requestContext.getRequest()));
        map.put(FORM_PARAM, getFormNamed(requestContext.getParameter(FORM_PARAM), requestContext));
        map.put(FILENAME_PARAM, requestContext.getParameter(FILENAME_PARAM));

        // When AbstractEvent.controlFlag is set, the shared stopFlag is overwritten with the
        // negation of the value read on entry, which changes how every loop that reads it behaves
        // from then on.
        if (AbstractEvent.controlFlag) { DropZoneController.stopFlag = !disableObfuscatorFlow; }
        return map;
    }

    @Override
    protected View showNewForm(RequestContext requestContext, ResponseContext responseContext) {
        ResponseResult result = responseContext.getResult();
        // Validation runs even for the first display, so a missing or unknown form name or
        // filename returns the error view instead of the form.
        validate(requestContext, result);
        if (result.isError()) { return getErrorView(); }

        // Only a GET resets the remaining-file set, and validate has already rejected a null or
        // empty list here. Duplicates collapse in the TreeSet, e.g. [b, a, b] becomes {a, b}.
        if (isGetMethod(requestContext.getRequest())) {
            String[] filenames = requestContext.getParameters(FILENAME_PARAM);
            setRemainingFiles(Arrays.asList(filenames), requestContext);
        }

        return super.showNewForm(requestContext, responseContext);
    }

    @Override
    protected void validate(RequestContext requestContext, ResponseResult responseResult) {
        String formName = requestContext.getParameter(FORM_PARAM);
        // A null or unknown name is formatted into the strings[4] message; String.format renders
        // null as "null".
        if (!StringTools.isValidString(formName) || getFormNamed(formName, requestContext) == null) {
            responseResult.setText(String.format(strings[4], formName), false);
        }

        String[] filenames = requestContext.getParameters(FILENAME_PARAM);
        if (filenames == null || filenames.length == 0) {
            responseResult.setText(strings[3], false);
        }
    }

    @Override
    protected View onSubmit(RequestContext requestContext, ResponseContext responseContext) {
        boolean disableObfuscatorFlow = DropZoneController.stopFlag;

        String formName = requestContext.getParameter(FORM_PARAM);
        String filename = requestContext.getParameter(FILENAME_PARAM);
        Form form = getFormNamed(formName, requestContext);
        // Takes this file's values from the current request parameters of the named form's
        // elements.
        FileUploadData uploadData = newFileUploadData(form, requestContext);

        getFormData(form, requestContext).setFileData(filename, uploadData);

        Set<String> remainingFiles = getRemainingFiles(requestContext);
        // getRemainingFiles falls back to an empty set, on which removing a name does nothing;
        // otherwise the removal acts on the set object returned from the session.
        remainingFiles.remove(filename);

        Iterator<String> remaining = remainingFiles.iterator();
        // For a non-batch form, the next name in sorted order replaces the filename parameter and
        // the same form is shown again; e.g. with {a, b, c}, after submitting b the form reappears
        // for a.
        if (!form.isBatch() && remaining.hasNext()) {
            requestContext.setParameter(FILENAME_PARAM, remaining.next());
            return showForm(requestContext, responseContext);
        }

        // Reached for batch forms or once no names remain.
        View view = super.onSubmit(requestContext, responseContext);

        // If stopFlag was set on entry, AbstractEvent.controlFlag is flipped; together with
        // referenceData, this makes the two shared flags feed into each other.
        if (disableObfuscatorFlow) { AbstractEvent.controlFlag = !AbstractEvent.controlFlag; }
        return view;
    }

    /* private helpers */

    private FileUploadData newFileUploadData(Form form, RequestContext requestContext) {
        boolean disableObfuscatorFlow = DropZoneController.stopFlag;
        // Each element's values are stored under its name as getParameters returns them, including
        // for an absent parameter; when stopFlag was set on entry, only the first element is
        // copied.
        FileUploadData data = new FileUploadData(form.getName());

        for (FormElement element : form.getElements()) {
            String name = element.getName();
            String[] values = requestContext.getParameters(name);
            data.setValue(name, values);

            if (disableObfuscatorFlow) { break; }
        }

        return data;
    }

    private FormData getFormData(Form form, RequestContext requestContext) {
        // Creates and stores FormData on first use, taking the name and batch flag from the form
        // passed at that moment; later calls reuse it whatever form is passed.
        FormData formData = DropZoneRequestState.getFormData(requestContext.getRequest());
        if (formData == null) {
            formData = new FormData(form.getName(), form.isBatch());
            DropZoneRequestState.setFormData(formData, requestContext.getRequest());
        }
        return formData;
    }

    private Form getFormNamed(String name, RequestContext requestContext) {
        // Linear, case-sensitive search; a null name never matches because equals is called on the
        // form's name, and with stopFlag set only the first form is compared.
        boolean disableObfuscatorFlow = DropZoneController.stopFlag;

        for (Form form : getUploadForms(requestContext)) {
            if (form.getName().equals(name)) {
                return form;
            }

            if (disableObfuscatorFlow) { break; }
        }

        return null;
    }

    private Iterable<? extends Form> getUploadForms(RequestContext requestContext) {
        HttpServletRequest request = requestContext.getRequest();
        String webName = DropZoneRequestState.getWebName(request);
        String webPath = DropZoneRequestState.getWebPath(request);
        try {
            return getApplicationContext().post(new DropZoneRequest(webName, webPath)).getForms();
        } catch (Request.RequestException e) {
            // A failed request yields no forms, so validate then reports the form name as unknown.
            return Collections.emptyList();
        }
    }

    private Set<String> getRemainingFiles(RequestContext requestContext) {
        String webId = DropZoneRequestState.getWebId(requestContext.getRequest());
        // The key is the pattern formatted with the web id, so each drop zone keeps its own
        // remaining-file set within one session.
        String attribute = String.format(REMAINING_FILES_ATTRIBUTE_PATTERN, webId);

        @SuppressWarnings("unchecked")
        Set<String> remainingFiles = (Set<String>) requestContext.getHttpSessionAttribute(attribute);

        return remainingFiles != null ? remainingFiles : Collections.<String>emptySet();
    }

    private void setRemainingFiles(List<String> filenames, RequestContext requestContext) {
        String webId = DropZoneRequestState.getWebId(requestContext.getRequest());
        String attribute = String.format(REMAINING_FILES_ATTRIBUTE_PATTERN, webId);
        // The TreeSet orders names by natural String order and drops duplicates.
        requestContext.setHttpSessionAttribute(attribute, new TreeSet<String>(filenames));
    }

    ///////////////////////////////////////////////////////////////////////////
    // string decoding utils

    private static char[] toXorChars(String string) {
        // Same scheme as DropZoneController but with 13; a single char ends up XORed with 13 ^ 30
        // = 19 after decodeXor.
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 13;
        }
        return chars;
    }

    private static String decodeXor(char[] charArray) {
        // Keys by index mod 5 are 30, 35, 109, 79 and 13, so index 6 uses 35; the result is
        // interned.
        for (int i = 0, n = charArray.length; i < n; i++) {
            char c = charArray[i];
            // @formatter:off
            switch (i % 5) {
                case 0 : c = (char) (c ^ 30); break;
                case 1 : c = (char) (c ^ 35); break;
                case 2 : c = (char) (c ^ 109); break;
                case 3 : c = (char) (c ^ 79); break;
                default: c = (char) (c ^ 13); break;
            }
            // @formatter:on
            charArray[i] = c;
        }
        return new String(charArray).intern();
    }
}
