package com.elrorio.inet.mft.subsystems.searching;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Indexes all domains again each period, from the moment it is made until it is cancelled.
 */
public class IndexingTimerTask extends TimerTask {

    private final SearchingService service;
    private final Timer timer;

    /**
     * The timer is a daemon, so it never keeps the JVM alive. The first run comes one period after
     * construction, and period must be positive or schedule throws.
     */
    public IndexingTimerTask(SearchingService service, long period) {
        this.service = service;
        this.timer = new Timer(true);
        timer.schedule(this, period, period);
    }

    @Override
    public void run() {
        new IndexAllTask(service).run();
    }

    @Override
    public boolean cancel() {
        timer.cancel();
        return super.cancel();
    }
}
