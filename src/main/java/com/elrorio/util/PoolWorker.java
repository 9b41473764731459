package com.elrorio.util;

/**
 * A worker thread of a {@link ThreadPool}: it puts itself in the pool's queue of idle workers, runs the
 * command it is handed by {@link #process}, and goes back to the queue.
 */
class PoolWorker {

    private final ObjectFIFO idleWorkers;
    /**
     * Holds at most one command. process hands it over only after the pool has taken this worker
     * from the idle queue.
     */
    private final ObjectFIFO commands = new ObjectFIFO(1);
    private final Thread thread;
    private volatile boolean stopped;

    PoolWorker(ObjectFIFO idleWorkers) {
        this.idleWorkers = idleWorkers;
        thread = new Thread(new Runnable() {
            public void run() {
                work();
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    void process(Runnable command) throws InterruptedException {
        commands.add(command);
    }

    void stop() {
        stopped = true;
        thread.interrupt();
    }

    boolean isAlive() {
        return thread.isAlive();
    }

    private void work() {
        try {
            while (!stopped) {
                // Rejoins the idle queue before each wait, so a worker takes a command only while
                // it is listed as idle.
                idleWorkers.add(this);
                Runnable command = (Runnable) commands.remove();
                try {
                    command.run();
                } catch (RuntimeException e) {
                    // Logged and the loop goes on, so one failing command does not end the worker;
                    // an Error does.
                    java.util.logging.Logger.getLogger(PoolWorker.class.getName()).log(java.util.logging.Level.WARNING, "", e);
                }
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }
}
