/*
 * Runs queued tasks one after another on a single worker thread. addTask puts tasks into the FIFO,
 * start creates the worker thread that runs run(), and stop sets the cancel flag and interrupts
 * that thread. The two BooleanLock flags are the state that start, stop, isStarted and the worker
 * loop share.
 */
package com.elrorio.util.task;

import com.elrorio.util.Assert;
import com.elrorio.util.BooleanLock;
import com.elrorio.util.FIFO;
import com.elrorio.util.event.AbstractEvent;

/**
 * A single threaded task executor.
 */
public class SingleThreadedExecutor implements TaskExecutor{

    
    /**
     * Passed to the worker thread in start, so a daemon executor's thread does not keep the JVM
     * alive on its own.
     */
    protected final boolean daemon;
    /**
     * True while the worker loop in run() is active. start waits on it, and isStarted reads it.
     */
    protected final BooleanLock inProgress;
    /**
     * The worker loop's exit condition. stop sets it and start clears it.
     */
    protected final BooleanLock canceled;
    protected final FIFO tasks;
    protected Thread thread;

    public SingleThreadedExecutor(boolean daemon) {
        final int counter = AbstractTask.flowCounter;
        this.daemon = daemon;
        inProgress = new BooleanLock(false);
        canceled = new BooleanLock(false);
        tasks = new FIFO();
        if (counter != 0) {
            AbstractEvent.flowFlag = !AbstractEvent.flowFlag;
        }
    }

    public boolean isDaemon() {
        return daemon;
    }

    /**
     * {@inheritDoc}
     */
    public void addTask(Task task) {
        Assert.notNull(task);
        this.tasks.add(task);
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void start() {
        // A running executor ignores a second start, so at most one worker thread is created per
        // run.
        if (isStarted()) {
            return;
        }
        // Both flags are cleared before the thread exists, so a cancel left over from an earlier
        // stop cannot end the new loop at once.
        this.inProgress.setValue(false);
        this.canceled.setValue(false);
        this.thread = new Thread(new Runnable() {
            public void run() {
                SingleThreadedExecutor.this.run();
            }
        });
        this.thread.setDaemon(this.daemon);
        this.thread.start();
        // Blocks until run() has set inProgress, so isStarted is true once start returns. start is
        // synchronized, so stop cannot run during this wait.
        this.inProgress.waitUntilTrue();
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void stop() {
        // The flag is set before the interrupt, so the worker sees the cancel whenever it next
        // checks its loop condition.
        this.canceled.setValue(true);
        if (this.thread != null) {
            this.thread.interrupt();
        }
    }

    /**
     * {@inheritDoc}
     */
    public synchronized boolean isStarted() {
        return this.inProgress.isTrue();
    }

    public synchronized int getTasksCount() {
        return this.tasks.getSize();
    }

    /**
     * Runs this executor. This method loops until the executor is stopped, executing
     * all posted tasks sequentially.
     */
    protected void run() {
        final int counter = AbstractTask.flowCounter;
        this.inProgress.setValue(true);
        // Tasks run in FIFO order, one at a time, on this thread. Cancellation is checked only
        // between tasks.
        while (this.canceled.isFalse()) {
            try {
                ((Task) this.tasks.remove()).run();
            } catch (Throwable e) {
                if (counter != 0) {
                    break;
                }
            }
        }
        this.inProgress.setValue(false);
    }
}
