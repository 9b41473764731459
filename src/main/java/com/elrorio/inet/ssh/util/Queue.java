package com.elrorio.inet.ssh.util;

import java.util.LinkedList;

/**
 * A blocking first-in first-out queue that can be closed: {@link #get()} waits for an element and returns
 * <code>null</code> once the queue is closed and empty.
 */
public class Queue {

    private final LinkedList<Object> elements = new LinkedList<Object>();
    private boolean closed = false;

    public synchronized void put(Object element) {
        // Elements put after close are dropped without notice.
        if (closed) {
            return;
        }
        elements.addLast(element);
        notifyAll();
    }

    public synchronized Object get() {
        // The loop guards against spurious wakeups and against another get taking the element
        // first.
        while (elements.isEmpty() && !closed) {
            try {
                wait();
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the caller gets null, as for a closed queue.
                Thread.currentThread().interrupt();
                return null;
            }
        }
        // After close, elements still queued are handed out before null is returned. A null put in
        // is indistinguishable from that end.
        return elements.isEmpty() ? null : elements.removeFirst();
    }

    public synchronized boolean isEmpty() {
        return elements.isEmpty();
    }

    public synchronized void close() {
        closed = true;
        notifyAll();
    }

    public synchronized boolean isClosed() {
        return closed;
    }
}
