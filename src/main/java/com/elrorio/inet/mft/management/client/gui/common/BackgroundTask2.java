package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.ManagementTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.LongTask;

/**
 * Runs a management job behind a progress dialog over the main frame; {@link #assertSuccess()} rethrows
 * what the job failed with.
 */
public abstract class BackgroundTask2 {
    protected final EventContext context;
    protected final ManagementTask job;
    private final LongTask runner;

    protected BackgroundTask2(EventContext context, String title, boolean modal, ManagementTask job) {
        // Both must be non-null before the runner is built, because runJob uses the job.
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(job);
        this.job = job;
        // The LongTask runs runJob over the main frame. A failure thrown there is what
        // assertSuccess rethrows.
        this.runner = new LongTask(Registry.getFrame(), title, modal) {
            @Override
            protected void execute() throws Exception {
                runJob();
            }
        };
    }

    protected BackgroundTask2(EventContext context, String title, ManagementTask job) {
        this(context, title, true, job);
    }

    protected void start() {
        runner.start();
    }

    protected void assertSuccess() throws Throwable {
        runner.assertSuccess();
    }

    private void runJob() throws Exception {
        // The job records its failure instead of throwing it, so it is rethrown here for the
        // runner to see.
        job.run();
        Throwable error = job.getError();
        // A null error means success. A Throwable that is neither an Exception nor an Error is not
        // rethrown.
        if (error instanceof Exception) {
            throw (Exception) error;
        }
        if (error instanceof Error) {
            throw (Error) error;
        }
    }
}
