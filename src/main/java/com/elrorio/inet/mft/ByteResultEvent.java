/*
 * Event that carries a name, a path and a flag to its handlers and collects a byte array result
 * from them. fire runs the handlers and returns the same event, so the caller can read getData
 * afterwards.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ByteResultEvent extends AbstractEvent {

    private final String name;
    private final String path;
    private final boolean flagged;
    /**
     * Stays null until a handler supplies bytes through setData.
     */
    private byte[] data;

    public ByteResultEvent(EventContext eventContext, String name, String path, boolean flagged) {
        super(eventContext);
        Assert.isValidString(name);
        this.name = name;
        Assert.isValidString(path);
        this.path = path;
        this.flagged = flagged;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        Assert.notNull(data);
        this.data = data;
        // Storing the data also marks the event handled.
        setHandled();
    }

    protected void accept(EventHandler eventHandler) {
        ((StatusEventHandler)eventHandler).handle(this);
    }

    public ByteResultEvent fire() {
        iterateHandlers();
        return this;
    }
}
