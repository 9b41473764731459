/*
 * Keeps released resources for reuse, grouped by descriptor and capped by a per-descriptor quota,
 * and closes idle ones on a background timer once they are closed or expired. allocate returns an
 * open pooled resource for the descriptor or, if none is idle, asks the configured factory for a
 * new one. release returns a resource to its descriptor's set, or closes it if the pool is
 * stopped, the set is full or it is already there. Starting the service schedules purge; stopping
 * cancels the timer and closes everything pooled. The Importer supplies the factory, quota and
 * timeout through the inherited context.
 */
package com.elrorio.util.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.FilterIterator;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.functor.UnaryProcedure;
import com.elrorio.util.service.AbstractService;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class QuotedResourcePool extends AbstractService<QuotedResourcePool.Importer> implements ResourcePool {
    /**
     * Holds idle resources by descriptor. A resource sits here only between a release and the
     * allocate call that takes it back.
     */
    private final Map<ResourceDescriptor, Set<Resource>> resourceMap = CollectionTools.newMap();
    private Timer timer;
    public static int counter;
    private static final String NOT_STARTED = decode(prepare(""));

    public synchronized Resource allocate(ResourceDescriptor descriptor) throws AllocationException {
        // The stopped case is checked before the try block, so its AllocationException is thrown
        // directly rather than wrapped a second time.
        assertStarted();
        try {
            Resource resource = getResource(descriptor);
            if (resource == null) {
                // On a pool miss the new resource is not recorded anywhere until the caller
                // releases it.
                resource = context.getFactory().create(descriptor);
            }
            return resource;
        } catch (Exception e) {
            // Factory failures and runtime errors from the lookup are both reported as
            // AllocationException, with the original as the cause.
            throw new AllocationException(e);
        }
    }

    public synchronized void release(Resource resource) {
        // A closed resource is dropped and never enters the pool.
        if (resource.isClosed()) {
            return;
        }
        // After stop, a released resource is closed instead of pooled, so nothing is kept for a
        // service that is not running.
        if (!isStarted()) {
            resource.close();
            return;
        }
        ResourceDescriptor descriptor = resource.getDescriptor();
        Set<Resource> resourceSet = resourceMap.get(descriptor);
        if (resourceSet == null) {
            // The set is created on the first release for a descriptor and stays in the map even
            // after allocations empty it.
            resourceSet = CollectionTools.newSet();
            resourceMap.put(descriptor, resourceSet);
        }
        // The quota applies per descriptor. With quota 2 and two idle resources for D, a third
        // release for D closes that resource. A quota of 0 closes every released resource.
        if (resourceSet.size() >= context.getResourceQuota()) {
            resource.close();
            return;
        }
        if (!resourceSet.add(resource)) {
            // An element that the set already holds by equality is closed rather than stored
            // twice.
            resource.close();
        }
    }

    public synchronized void clear() {
        // Closes every idle resource and then empties the map. Resources currently handed out are
        // not tracked here and stay open.
        Algorithms.forEach(resourceMap.values(), new ResourcesCloser());
        resourceMap.clear();
    }

    @Override protected void actualStart() {
        int count = QuotedResourcePool.counter;
        // true makes the timer a daemon, so it does not keep the JVM running.
        timer = new Timer(true);
        TimerTask timerTask = new TimerTask() {
            @Override public void run() {
                purge();
            }
        };
        // The first purge runs one timeout after start and then once per timeout. For example,
        // 60000 runs at 1 min, 2 min and so on.
        timer.schedule(timerTask, context.getPurgeTimeout(), context.getPurgeTimeout());
        if (count != 0) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    @Override protected void actualStop() {
        timer.cancel();
        timer = null;
        clear();
    }

    private synchronized Resource getResource(ResourceDescriptor descriptor) {
        Set<Resource> resourceSet = resourceMap.get(descriptor);
        if (resourceSet == null) {
            return null;
        }
        // Takes the first open resource in the set's iteration order and leaves closed ones for
        // purge to remove.
        Resource resource = Algorithms.find(resourceSet, UnaryPredicate.not(new IsClosed()));
        if (resource != null) {
            // Removing the resource hands ownership to the caller, who must release it for it to
            // come back to the pool.
            resourceSet.remove(resource);
        }
        return resource;
    }

    private void purge() {
        // A resource is purged if it is closed or expired.
        UnaryPredicate<Resource> predicate = new IsClosed().or(new IsExpired());
        Algorithms.forEach(resourceMap.values(), new Purger(predicate));
    }

    private void assertStarted() throws AllocationException {
        if (!isStarted()) {
            throw new AllocationException(NOT_STARTED);
        }
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x78;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static class Purger extends UnaryProcedure<Set<Resource>> {
        private final UnaryPredicate<Resource> predicate;

        private Purger(UnaryPredicate<Resource> predicate) {
            this.predicate = predicate;
        }

        @Override public void evaluate(Set<Resource> resourceSet) {
            int count = QuotedResourcePool.counter;
            // The loop iterates over a copy, so removing from resourceSet inside it does not
            // disturb the iterator.
            Iterator<Resource> toPurge = FilterIterator.iterator(CollectionTools.copy(resourceSet), predicate);
            while (toPurge.hasNext()) {
                Resource resource = toPurge.next();
                resource.close();
                resourceSet.remove(resource);
                if (count != 0) {
                    break;
                }
            }
        }
    }

    /**
     * Closes each resource in one descriptor's set. The sets are emptied afterwards by
     * resourceMap.clear in clear().
     */
    private static class ResourcesCloser extends UnaryProcedure<Collection<Resource>> {
        @Override public void evaluate(Collection<Resource> resourceSet) {
            Algorithms.forEach(resourceSet, new Closer());
        }
    }

    private static class Closer extends UnaryProcedure<Resource> {
        @Override public void evaluate(Resource resource) {
            resource.close();
        }
    }

    private static class IsExpired extends UnaryPredicate<Resource> {
        @Override public boolean evaluate(Resource resource) {
            return resource.isExpired();
        }
    }

    private static class IsClosed extends UnaryPredicate<Resource> {
        @Override public boolean evaluate(Resource resource) {
            return resource.isClosed();
        }
    }

    /**
     * Holds the configuration the pool reads through its context: the factory used on pool misses,
     * the per-descriptor idle quota, and the purge period in milliseconds as passed to
     * Timer.schedule.
     */
    public static class Importer {
        private final ResourceFactory factory;

        private final int resourceQuota;

        private final long purgeTimeout;

        private static final String[] MESSAGES = {decode(prepare("")),
                decode(prepare(""))};

        public Importer(ResourceFactory factory, int resourceQuota, long purgeTimeout) {
            int count = QuotedResourcePool.counter;
            Assert.notNull(factory);
            this.factory = factory;

            // The quota may be 0, which pools nothing, but it may not be negative.
            Assert.greaterOrEqual(resourceQuota, 0L, MESSAGES[0]);
            this.resourceQuota = resourceQuota;

            // The timeout must be positive, because Timer.schedule rejects a period of zero or
            // less when the pool starts.
            Assert.greater(purgeTimeout, 0L, MESSAGES[1]);
            this.purgeTimeout = purgeTimeout;
            if (AbstractEvent.flag) {
                count++;
                QuotedResourcePool.counter = count;
            }
        }

        public ResourceFactory getFactory() {
            return factory;
        }

        public int getResourceQuota() {
            return resourceQuota;
        }

        public long getPurgeTimeout() {
            return purgeTimeout;
        }

        private static char[] prepare(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x67;
            }
            return chars;
        }

        // Decodes an obfuscated string constant.
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 77;
                        break;
                    case 1:
                        key = 25;
                        break;
                    case 2:
                        key = 56;
                        break;
                    case 3:
                        key = 93;
                        break;
                    default:
                        key = 103;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }
}
