/*
 * Runs queued Runnable tasks one at a time on a single background thread, fed by a bounded
 * ObjectFIFO. Both start and stop lock the stopped flag, so a thread is created only when the
 * runner changes from stopped to running. stop sets the flag and then interrupts the thread, so a
 * blocked queue wait ends and the loop rechecks the flag.
 */
package com.elrorio.util;

public class Runner {
    private final boolean daemon;
    private final ObjectFIFO queue;
    private final BooleanLock stopped;
    private Thread thread;

    public Runner(int taskLimit, boolean daemon) {
        this.daemon = daemon;
        queue = new ObjectFIFO(taskLimit);
        // Starts in the stopped state, so no thread exists until start is called.
        stopped = new BooleanLock(true);
    }

    public int getTaskLimit() {
        return queue.getCapacity();
    }

    public boolean isDaemon() {
        return daemon;
    }

    public boolean isStopped() {
        return stopped.isTrue();
    }

    public void start() {
        synchronized (stopped) {
            if (!isStopped()) {
                return;
            }

            stopped.setValue(false);
            thread = new Thread(new Runnable() {
                public void run() {
                    Runner.this.run();
                }
            });

            thread.setDaemon(daemon);
            thread.start();
        }
    }

    public void stop() {
        synchronized (stopped) {
            stopped.setValue(true);
            if (thread != null) {
                thread.interrupt();
            }
        }
    }

    public void addTask(Runnable task) throws InterruptedException {
        // Tasks can be queued before start and wait in the queue. InterruptedException comes from
        // the queue's add.
        queue.add(task);
    }

    private void run() {
        // The flag is checked only between tasks. A task that is already running sees stop's
        // interrupt only if it checks for interrupts itself.
        while (!isStopped()) {
            final Runnable task = getNextTask();
            if (task != null) {
                task.run();
            }
        }
    }

    private Runnable getNextTask() {
        try {
            return (Runnable) queue.remove();
        } catch (InterruptedException e) {
            // An interrupt from stop becomes a null task, so run loops back to the flag check.
            return null;
        }
    }

}
