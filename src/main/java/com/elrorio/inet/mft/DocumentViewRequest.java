/*
 * Carries an owner, path and name to an ActionRequestHandler, and each of the three must pass
 * Assert.isValidString at construction. accept gives the request to handler.handle and then
 * returns true. The handler can attach the resulting Document through setDocument, which refuses
 * null. When no handler takes the request, onNotHandled throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.subsystems.docviewer.Document;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class DocumentViewRequest implements Request<ActionRequestHandler> {

    private final String name;
    private final String owner;
    private final String path;
    /**
     * This is the only field the constructor does not set. It stays null until a handler calls
     * setDocument, so getDocument can return null.
     */
    private Document document;

    public DocumentViewRequest(String owner, String path, String name) {
        Assert.isValidString(owner);
        this.owner = owner;
        Assert.isValidString(path);
        this.path = path;
        Assert.isValidString(name);
        this.name = name;
    }

    @Override
    public boolean accept(ActionRequestHandler handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }

    @Override
    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public String getPath() {
        return path;
    }

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document document) {
        Assert.notNull(document);
        this.document = document;
    }
}
