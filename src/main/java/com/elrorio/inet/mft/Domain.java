package com.elrorio.inet.mft;

import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

/**
 * A hosted domain: the event context, enclosed in the server's, in which the domain's services run.
 * It is stopped, running or paused; a paused domain refuses new host requests.
 */
public class Domain extends CommonEventContext {

    /**
     * Each flag is volatile so other threads see the latest write. start and stop update the two
     * flags one after the other, not as a unit.
     */
    private volatile String description;
    private volatile boolean running;
    private volatile boolean paused;

    public Domain(EventContext enclosedContext, String name, String description) {
        super(name, enclosedContext);
        this.description = description;
    }

    public Domain(String name, String description) {
        this(null, name, description);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void start() {
        running = true;
        paused = false;
    }

    public void stop() {
        running = false;
        paused = false;
    }

    /**
     * Ignored unless the domain is running. stop clears paused too, so paused is only ever set on
     * a running domain.
     */
    public void pause() {
        if (running) {
            paused = true;
        }
    }

    /**
     * Clears paused without touching running.
     */
    public void resume() {
        paused = false;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isPaused() {
        return paused;
    }
}
