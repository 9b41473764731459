package com.elrorio.inet.ssh;

import java.util.EventListener;

/**
 * Told when the tasks of an {@link SshScript} start, end, time out or fail.
 */
public interface SshScriptListener extends EventListener {

    void taskStart(SshTaskStartEvent event);

    void taskEnd(SshTaskEndEvent event);

    /**
     * Fired after the timed-out task has been cancelled, so its taskEnd has already been sent.
     */
    void taskTimeout(SshTaskTimeoutEvent event);

    void taskFailed(SshTaskFailedEvent event);
}
