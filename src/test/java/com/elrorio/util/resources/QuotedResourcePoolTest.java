package com.elrorio.util.resources;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuotedResourcePoolTest {

    /**
     * Every Host has the same name and a null time to live, so all allocations in a test ask for
     * the same descriptor.
     */
    static class Host implements ResourceDescriptor {
        public String getName() {
            return "partner";
        }

        public Long getTimeToLive() {
            return null;
        }
    }

    static class Connection implements Resource {
        final ResourceDescriptor descriptor;
        boolean closed;

        Connection(ResourceDescriptor descriptor) {
            this.descriptor = descriptor;
        }

        public ResourceDescriptor getDescriptor() {
            return descriptor;
        }

        public void close() {
            closed = true;
        }

        public boolean isClosed() {
            return closed;
        }

        /**
         * A connection never expires, so in these tests only being closed keeps a pooled one from
         * being handed out again.
         */
        public boolean isExpired() {
            return false;
        }
    }

    private final ResourceFactory factory = new ResourceFactory() {
        public Resource create(ResourceDescriptor descriptor) {
            return new Connection(descriptor);
        }
    };

    @Test
    public void releasedResourcesAreReusedUpToTheQuota() throws Exception {
        QuotedResourcePool pool = new QuotedResourcePool();
        // A quota of 1 does not stop a second connection being created while the first is out. It
        // bounds what the pool keeps after release.
        pool.start(new QuotedResourcePool.Importer(factory, 1, 60000L));
        Host host = new Host();
        Resource first = pool.allocate(host);
        Resource second = pool.allocate(host);
        assertNotSame(first, second);

        // The second release goes over the quota of 1. That connection is closed, and the first
        // one is kept and handed out again.
        pool.release(first);
        pool.release(second);
        assertTrue(((Connection) second).closed);
        assertSame(first, pool.allocate(host));

        pool.release(first);
        // Dispose closes the connections the pool still holds.
        pool.dispose();
        assertTrue(((Connection) first).closed);
    }

    @Test
    public void closedResourceIsNotHandedOutAgain() throws Exception {
        QuotedResourcePool pool = new QuotedResourcePool();
        pool.start(new QuotedResourcePool.Importer(factory, 2, 60000L));
        Host host = new Host();
        Connection first = (Connection) pool.allocate(host);
        pool.release(first);
        // The connection is closed while it sits in the pool, so allocate has to pass it over and
        // create a new one.
        first.closed = true;
        Resource next = pool.allocate(host);
        assertNotSame(first, next);
        assertFalse(next.isClosed());
        pool.dispose();
    }

    /**
     * Allocate before start fails instead of creating a resource.
     */
    @Test(expected = ResourcePool.AllocationException.class)
    public void poolThatIsNotStartedAllocatesNothing() throws Exception {
        new QuotedResourcePool().allocate(new Host());
    }
}
