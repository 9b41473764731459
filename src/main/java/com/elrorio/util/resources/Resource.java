package com.elrorio.util.resources;

/**
 * A resource created for a {@link ResourceDescriptor} and pooled by a {@link ResourcePool}.
 */
public interface Resource {

    ResourceDescriptor getDescriptor();

    /**
     * A closed resource is never handed out again by the pool.
     */
    void close();

    boolean isClosed();

    /**
     * The pool's periodic purge closes and drops expired pooled resources.
     */
    boolean isExpired();
}
