package com.elrorio.util;

import java.util.LinkedList;

/**
 * A first-in first-out queue of objects with a capacity: {@link #add} waits while it is full,
 * {@link #remove} waits while it is empty. MT-safe.
 */
public class ObjectFIFO {

    private final int capacity;
    private final LinkedList<Object> items = new LinkedList<Object>();

    public ObjectFIFO(int capacity) {
        // The capacity must be positive, or add() would wait forever.
        Assert.greater(capacity, 0L, "");
        this.capacity = capacity;
    }

    public int getCapacity() {
        return capacity;
    }

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    public synchronized void add(Object item) throws InterruptedException {
        // The condition is rechecked after waking, since another thread may have filled the queue
        // first or the wakeup may be spurious.
        while (items.size() >= capacity) {
            wait();
        }
        items.addLast(item);
        // notifyAll, because adders and removers wait on the same monitor, and a single notify
        // could wake the wrong kind.
        notifyAll();
    }

    public synchronized Object remove() throws InterruptedException {
        while (items.isEmpty()) {
            wait();
        }
        Object item = items.removeFirst();
        notifyAll();
        return item;
    }

    /** Waits for at least one object, then removes all. */
    public synchronized Object[] removeAll() throws InterruptedException {
        while (items.isEmpty()) {
            wait();
        }
        Object[] result = items.toArray();
        items.clear();
        notifyAll();
        return result;
    }
}
