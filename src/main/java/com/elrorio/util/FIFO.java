package com.elrorio.util;

import java.util.LinkedList;

/**
 * An unbounded first-in first-out queue of objects; {@link #remove} waits while it is empty. MT-safe.
 */
public class FIFO {

    private final LinkedList<Object> items = new LinkedList<Object>();

    public synchronized void add(Object item) {
        items.addLast(item);
        // Wakes every waiting remover; each one rechecks for emptiness, so only as many proceed as
        // there are items.
        notifyAll();
    }

    public synchronized Object remove() throws InterruptedException {
        // A loop and not an if: another waiting thread may take the item first, and wait may also
        // return spuriously.
        while (items.isEmpty()) {
            wait();
        }
        return items.removeFirst();
    }

    public synchronized int getSize() {
        return items.size();
    }
}
