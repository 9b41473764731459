/*
 * Event posted to the event context to fetch the upload forms of a drop zone identified by ID and
 * path. accept hands the event to the handler, which may store a list through setForms. If no
 * handler takes it, onNotHandled throws, and the poster sees a RequestException. The class also
 * holds a public static testMode flag that the filter and the view read.
 */
package com.elrorio.inet.mft.subsystems.dropzone.web;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.List;

public class DropZoneRequest implements Request<DropZoneRequestHandler> {
    private final String dropZoneId;
    private final String path;
    private List<Form> forms;
    /**
     * Shared mutable flag; DropZoneFilter and DropZoneView read it, and DropZoneView.loadResources
     * can invert it.
     */
    public static boolean testMode;

    public DropZoneRequest(String dropZoneId, String path) {
        this.dropZoneId = dropZoneId;
        this.path = path;
    }

    @Override
    public boolean accept(DropZoneRequestHandler handler, EventContext context) throws Request.RequestException {
        handler.handle(this, context);
        return true;
    }

    @Override
    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public String getDropZoneId() {
        return dropZoneId;
    }

    public String getPath() {
        return path;
    }

    /**
     * Stays null unless a handler called setForms.
     */
    public List<Form> getForms() {
        return forms;
    }

    public void setForms(List<Form> forms) {
        Assert.notNull(forms);
        this.forms = forms;
    }
}
