package com.elrorio.util.task;

import com.elrorio.util.Assert;
import java.util.HashSet;
import java.util.Set;

/**
 * Runs each task on a thread of its own as soon as it is added, until the executor is stopped.
 */
public class MultiThreadedExecutor implements TaskExecutor {

    private final boolean daemon;
    private final Set<Thread> threads = new HashSet<Thread>();
    /**
     * Starts false, so a new executor accepts tasks without a call to start().
     */
    private boolean stopped;

    public MultiThreadedExecutor(boolean daemon) {
        this.daemon = daemon;
    }

    public synchronized void addTask(final Task task) {
        Assert.notNull(task);
        // Tasks added while stopped are dropped, not queued.
        if (stopped) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    task.run();
                } finally {
                    // Runs even when the task throws, so the set keeps only threads that are still
                    // running.
                    finished(Thread.currentThread());
                }
            }
        });
        thread.setDaemon(daemon);
        // The thread is added under the lock before it starts. finished() needs the same lock, so
        // it cannot remove the thread before it is added.
        threads.add(thread);
        thread.start();
    }

    public synchronized void start() {
        stopped = false;
    }

    /**
     * Only interrupts the threads and does not wait for them. Tasks that ignore interrupts keep
     * running.
     */
    public synchronized void stop() {
        stopped = true;
        for (Thread thread : threads) {
            thread.interrupt();
        }
    }

    public synchronized boolean isStarted() {
        return !stopped;
    }

    private synchronized void finished(Thread thread) {
        threads.remove(thread);
    }
}
