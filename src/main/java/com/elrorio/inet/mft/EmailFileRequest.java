/*
 * Asks a ResourceRequestHandler, through visitResourceRequest, to deal with an email file
 * descriptor plus an optional label and index. accept returns true once that call returns. The
 * location starts as null and is filled in later through setLocation.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.net.URI;

public class EmailFileRequest implements Request<ResourceRequestHandler> {

    private final EmailFileDescriptor emailFile;
    private final String label;
    /**
     * Boxed, so it may be null, as the label may be; only emailFile is checked.
     */
    private final Integer index;
    /**
     * The only mutable field. It stays null until setLocation runs, and that setter checks its
     * argument for null.
     */
    private URI location;

    public EmailFileRequest(EmailFileDescriptor emailFile, String label, Integer index) {
        Assert.notNull(emailFile);
        this.emailFile = emailFile;
        this.label = label;
        this.index = index;
    }

    public boolean accept(ResourceRequestHandler handler, EventContext context) throws RequestException {
        handler.visitResourceRequest(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public EmailFileDescriptor getEmailFile() {
        return emailFile;
    }

    public String getLabel() {
        return label;
    }

    public Integer getIndex() {
        return index;
    }

    public URI getLocation() {
        return location;
    }

    public void setLocation(URI location) {
        Assert.notNull(location);
        this.location = location;
    }
}
