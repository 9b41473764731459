/*
 * Event about a path and a destination that is passed to each SessionEventHandler. A handler
 * either marks it handled or records an InetException. complete then rethrows that failure to
 * whoever raised the event.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class PathEvent extends AbstractEvent {

    private final String path;
    private final String label;
    private final String destination;
    private boolean readable;
    private boolean writable;
    private InetException failure;

    /**
     * Factory for an event with an empty label and both access flags cleared, unlike the
     * constructor, which sets both flags to true.
     */
    public static PathEvent create(EventContext eventContext, String path, String destination) {
        PathEvent pathEvent = new PathEvent(eventContext, path, "", destination);
        pathEvent.readable = false;
        pathEvent.writable = false;
        return pathEvent;
    }

    public PathEvent(EventContext eventContext, String path, String label, String destination) {
        super(eventContext);
        // path must pass isValidString, while label and destination need only be non-null.
        Assert.isValidString(path);
        this.path = path;
        Assert.notNull(label);
        this.label = label;
        readable = true;
        writable = true;
        Assert.notNull(destination);
        this.destination = destination;
    }

    public String getPath() {
        return path;
    }

    public String getLabel() {
        return label;
    }

    public String getDestination() {
        return destination;
    }

    public boolean isReadable() {
        return readable;
    }

    public boolean isWritable() {
        return writable;
    }

    public void setHandled() {
        super.setHandled();
    }

    /**
     * Recording a failure also marks the event handled, so the handled check in complete passes
     * and the stored exception is thrown instead.
     */
    public void setFailure(InetException inetException) {
        Assert.notNull(inetException);
        failure = inetException;
        setHandled();
    }

    /**
     * The order matters: handlers run first, then the handled check, then any recorded failure is
     * rethrown. A later setFailure replaces an earlier one, so only the last failure is thrown.
     */
    public void complete() throws InetException {
        iterateHandlers();
        assertHandled();
        if (failure != null) {
            throw failure;
        }
    }

    /**
     * Every registered handler must be a SessionEventHandler, or this cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((SessionEventHandler)eventHandler).handle(this);
    }
}
