/*
 * Defines a pool. allocate returns a resource for a descriptor or throws the nested checked
 * AllocationException, release hands a resource back for possible reuse, and clear drops what the
 * pool holds. AllocationException mirrors the four standard Exception constructors so that causes
 * can be chained.
 */
package com.elrorio.util.resources;

public interface ResourcePool {
    Resource allocate(ResourceDescriptor resourceDescriptor) throws AllocationException;

    void release(Resource resource);

    void clear();

    class AllocationException extends Exception {
        public AllocationException() {
        }

        public AllocationException(String message) {
            super(message);
        }

        public AllocationException(String message, Throwable cause) {
            super(message, cause);
        }

        public AllocationException(Throwable cause) {
            super(cause);
        }
    }
}
