package com.elrorio.util.resources;

/**
 * Describes a resource that a {@link ResourceFactory} creates and a {@link ResourcePool} keeps;
 * equal descriptors share the pooled resources.
 */
public interface ResourceDescriptor {

    /**
     * A pool keys on descriptors, so equals and hashCode decide sharing.
     */
    String getName();

    /** How long, in milliseconds, a created resource may be used, or null for no limit. */
    Long getTimeToLive();
}
