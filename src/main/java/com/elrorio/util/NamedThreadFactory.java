package com.elrorio.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes threads named after a prefix and a number: "prefix-1", "prefix-2", ...
 */
public class NamedThreadFactory implements ThreadFactory {

    private final String prefix;
    private final boolean daemon;
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String prefix, boolean daemon) {
        Assert.notNull(prefix);
        this.prefix = prefix;
        this.daemon = daemon;
    }

    /** A factory of daemon threads, which do not keep the program running. */
    public static NamedThreadFactory daemonsFactory(String prefix) {
        return new NamedThreadFactory(prefix, true);
    }

    public Thread newThread(Runnable runnable) {
        // The counter starts at 0 and is incremented first, so names start at 1. Numbers are per
        // factory and unique across threads.
        Thread thread = new Thread(runnable, prefix + '-' + count.incrementAndGet());
        thread.setDaemon(daemon);
        return thread;
    }
}
