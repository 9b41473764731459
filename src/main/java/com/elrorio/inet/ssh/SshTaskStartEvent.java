package com.elrorio.inet.ssh;

import java.util.EventObject;

/**
 * Sent by an {@link SshScript} when one of its tasks starts.
 */
public class SshTaskStartEvent extends EventObject {

    private final SshTask task;

    /**
     * EventObject rejects a null script with IllegalArgumentException; a null task is kept as
     * given.
     */
    public SshTaskStartEvent(SshScript source, SshTask task) {
        super(source);
        this.task = task;
    }

    public SshTask getTask() {
        return task;
    }
}
