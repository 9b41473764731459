package com.elrorio.util.gui.tools;

import com.elrorio.util.task.AbstractTask;

import java.awt.Frame;

/**
 * Runs tasks one after another as a {@link LongTask}; the first task that fails stops the run.
 */
public class TaskPerformer {
    private final AbstractTask[] tasks;
    private final LongTask run;

    public TaskPerformer(Frame owner, String title, boolean modal, AbstractTask[] tasks) {
        // The array is copied, so later changes to the caller's array do not alter the run.
        this.tasks = tasks.clone();
        run = new LongTask(owner, title, modal) {
            protected void execute() throws Exception {
                runTasks();
            }
        };
    }

    /**
     * Runs the tasks; throws what the first failing task threw, wrapped.
     */
    public void start() throws ExecutionException {
        // LongTask catches everything the tasks throw, so a failure shows up only through
        // getError.
        run.start();
        if (run.getError() != null) {
            throw new ExecutionException(run.getError());
        }
    }

    private void runTasks() throws Exception {
        for (AbstractTask task : tasks) {
            // The task's own listener is wrapped, so errors are recorded while that listener still
            // receives every event.
            ErrorCatcher catcher = new ErrorCatcher(task.getListener());
            task.setListener(catcher);
            try {
                task.run();
            } finally {
                // The original listener is restored even when run throws, so the task is left as
                // it was found.
                task.setListener(catcher.next);
            }
            // An error that was only reported to the listener, without run throwing, still stops
            // the run here before the next task.
            if (catcher.error instanceof Exception) {
                throw (Exception) catcher.error;
            } else if (catcher.error != null) {
                throw (Error) catcher.error;
            }
        }
    }

    /**
     * Carries the failing task's throwable as its cause.
     */
    public static class ExecutionException extends Exception {
        public ExecutionException(Throwable cause) {
            super(cause);
        }
    }

    private static final class ErrorCatcher implements AbstractTask.Listener {
        final AbstractTask.Listener next;
        Throwable error;

        ErrorCatcher(AbstractTask.Listener next) {
            this.next = next;
        }

        public void taskStarted(AbstractTask task) {
            if (next != null) {
                next.taskStarted(task);
            }
        }

        /**
         * Only the latest reported error is kept.
         */
        public void taskError(AbstractTask task, Throwable e) {
            error = e;
            if (next != null) {
                next.taskError(task, e);
            }
        }

        public void taskDone(AbstractTask task) {
            if (next != null) {
                next.taskDone(task);
            }
        }
    }
}
