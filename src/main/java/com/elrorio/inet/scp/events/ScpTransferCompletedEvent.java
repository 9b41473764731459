/*
 * Abstract event for a finished transfer that carries the file name, size and time alongside the
 * source; it leaves accept to concrete subclasses, which choose the listener callback.
 */
package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public abstract class ScpTransferCompletedEvent extends ScpEvent {

    private String filename;
    private long size;
    private long time;

    protected ScpTransferCompletedEvent(Scp source, String filename, long size, long time) {
        super(source);
        Assert.isValidString(filename);
        this.filename = filename;
        // Size and time are stored unchecked, so zero or negative values pass through as given.
        this.size = size;
        this.time = time;
        if (AbstractEvent.toggleState) {
            ScpEvent.toggleState = !ScpEvent.toggleState;
        }
    }

    public String getFilename() {
        return filename;
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }

}
