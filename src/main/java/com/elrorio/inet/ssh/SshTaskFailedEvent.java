package com.elrorio.inet.ssh;

import java.util.EventObject;

/**
 * Sent by an {@link SshScript} when one of its tasks fails.
 */
public class SshTaskFailedEvent extends EventObject {

    private final SshTask task;
    private final Exception exception;

    /**
     * EventObject rejects a null script with IllegalArgumentException; task and exception are
     * stored unchecked, so either may be null.
     */
    public SshTaskFailedEvent(SshScript source, SshTask task, Exception exception) {
        super(source);
        this.task = task;
        this.exception = exception;
    }

    public SshTask getTask() {
        return task;
    }

    public Exception getException() {
        return exception;
    }
}
