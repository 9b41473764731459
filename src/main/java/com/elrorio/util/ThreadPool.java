/*
 * Keeps a fixed set of PoolWorker threads and a bounded ObjectFIFO of idle workers. execute takes
 * the next worker from that queue and hands it the command. Each worker receives the idle queue
 * when it is constructed, and the pool's own code never adds to it. Stopping first stops the
 * workers idle at that moment, then pauses and stops any worker still alive.
 */
package com.elrorio.util;

public final class ThreadPool {
    private final ObjectFIFO idleWorkers;
    private final PoolWorker[] workers;
    private final static String errorMessage;

    static {
        errorMessage = xorDecode(toXorChars(""));
    }

    /**
     * Milliseconds that stopAllWorkers waits after stopping the idle workers before it stops the
     * rest.
     */
    private static final int STOP_WAIT_TIME = 250;

    public ThreadPool(int size) {
        // Size must be above zero.
        Assert.greater(size, 0L, errorMessage);
        idleWorkers = new ObjectFIFO(size);
        workers = new PoolWorker[size];
        // The idle queue's capacity equals the worker count, so it can hold every worker at once.
        for (int i = 0; i < workers.length; ++i) {
            workers[i] = new PoolWorker(idleWorkers);
        }
    }

    public int getCapacity() {
        return workers.length;
    }

    public boolean isBusy() {
        // Busy means no worker is waiting in the idle queue, not that every worker is running a
        // task.
        return idleWorkers.isEmpty();
    }

    public void execute(Runnable command) throws InterruptedException {
        ((PoolWorker) idleWorkers.remove()).process(command);
    }

    public void stopIdleWorkers() {
        try {
            // Takes only the workers idle at this moment; workers that become idle later keep
            // running.
            Object[] idle = idleWorkers.removeAll();
            for (int i = 0; i < idle.length; ++i) {
                ((PoolWorker) idle[i]).stop();
            }
        } catch (InterruptedException x) {
            // Restores the interrupt flag so the caller can still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }

    public void stopAllWorkers() {
        stopIdleWorkers();
        try {
            // The empty catch ignores an interrupt during the pause, so the second pass still
            // runs.
            Thread.sleep(STOP_WAIT_TIME);
        } catch (InterruptedException x) {
        }
        for (int i = 0; i < workers.length; ++i) {
            // Only workers still alive after the pause are stopped again, and busy ones are
            // included.
            if (workers[i].isAlive()) {
                workers[i].stop();
            }
        }
    }

    /**
     * A one-char input is first XORed with 118, and xorDecode then XORs index 0 with 92 as well.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (1 == chars.length) {
            chars[0] = (char) (text.toCharArray()[0] ^ 118);
        }
        return chars;
    }

    /**
     * XORs each char with a key chosen by its index modulo 5, writing back into the given array,
     * and returns the interned string.
     */
    private static String xorDecode(char[] chars) {
        char[] tmp = chars;
        for (int i = 0, len = chars.length; i < len; ++i)
            switch (i % 5) {
                case 0:
                    tmp[i] = ((char) (chars[i] ^ 92));
                    break;
                case 1:
                    tmp[i] = ((char) (chars[i] ^ 37));
                    break;
                case 2:
                    tmp[i] = ((char) (chars[i] ^ 18));
                    break;
                case 3:
                    tmp[i] = ((char) (chars[i] ^ 7));
                    break;
                default:
                    tmp[i] = ((char) (chars[i] ^ 118));
                    break;
            }
        return new String(tmp).intern();
    }
}
