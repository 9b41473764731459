package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.util.Assert;

/**
 * An image of a domain's web branding (a logo) as the image servlet serves it.
 */
class DomainImage {

    private final String name;
    private final byte[] data;
    /**
     * Starts as the creation time. findImage replaces it with the session's creation time when a
     * session exists.
     */
    private long lastModified = System.currentTimeMillis();

    DomainImage(String name, byte[] data) {
        Assert.isValidString(name);
        Assert.notNull(data);
        this.name = name;
        this.data = data;
    }

    String getName() {
        return name;
    }

    byte[] getData() {
        // Returns the stored array itself, so callers share it with this image.
        return data;
    }

    long getLastModified() {
        return lastModified;
    }

    void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
