/*
 * Keeps one reference counter per name. acquire creates or reuses the counter and increments it.
 * release decrements it and removes the entry once it reaches zero. Both methods lock this object,
 * so counts stay consistent across threads, and releasing a name not in the pool does nothing.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.CollectionTools;

import java.util.Map;

public class SharedPool
{

    private final Map<String, ReferenceCounter> pool = CollectionTools.newMap();

    public synchronized Object acquire(String name)
    {
        ReferenceCounter counter = pool.get(name);
        if (counter == null)
        {
            counter = new ReferenceCounter();
            pool.put(name, counter);
        }
        counter.increment();
        // The counter itself is returned as the pooled object. Callers using the same name share
        // one instance while the entry stays in the pool.
        return counter;
    }

    public synchronized void release(String name)
    {
        ReferenceCounter counter = pool.get(name);
        if (counter == null)
            return;

        counter.decrement();
        if (counter.isZero())
            pool.remove(name);

    }
}
