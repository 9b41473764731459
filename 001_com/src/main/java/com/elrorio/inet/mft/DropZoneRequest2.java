package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Looks a drop zone up by its title; the handler sets the domain that hosts it, its folder, the
 * drop zone and its label.
 */
public class DropZoneRequest2 implements Request<DropZoneLookupRequestHandler> {

    private final String title;
    private String host;
    private String path;
    private DropZone dropZone;
    private String username;

    public DropZoneRequest2(String title) {
        Assert.notNull(title);
        this.title = title;
    }

    public boolean accept(DropZoneLookupRequestHandler handler, EventContext context) throws RequestException {
        handler.handleLookupRequest(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public String getTitle() {
        return title;
    }

    public void setTarget(String host, String path, DropZone dropZone, String username) {
        this.host = host;
        this.path = path;
        this.dropZone = dropZone;
        this.username = username;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public DropZone getDropZone() {
        return dropZone;
    }

    public String getUsername() {
        return username;
    }
}
