package com.elrorio.util.service;

/**
 * The life cycle of a {@link Service}: a subclass does its work in {@link #actualStart},
 * {@link #actualStop} and {@link #actualDispose}, with the start's context in {@link #context}.
 */
public abstract class AbstractService<T> implements Service<T> {

    public static int skipFlag;

    /** The context of the current start (read by the tasks that a service hands on). */
    public T context;
    private volatile boolean started;
    private boolean disposed;

    public synchronized void start(T context) throws ServiceException {
        if (disposed) {
            throw new ServiceException("disposed: " + this);
        }
        if (started) {
            throw new ServiceException("already started: " + this);
        }
        this.context = context;
        // started before actualStart, so that the threads it starts see the service running
        started = true;
        try {
            actualStart();
        } catch (Exception e) {
            started = false;
            throw new ServiceException(e);
        }
    }

    public synchronized void stop() {
        if (started) {
            started = false;
            actualStop();
        }
    }

    public synchronized void dispose() {
        if (!disposed) {
            stop();
            disposed = true;
            actualDispose();
        }
    }

    public boolean isStarted() {
        return started;
    }

    protected abstract void actualStart() throws Exception;

    protected abstract void actualStop();

    protected void actualDispose() {
    }
}
