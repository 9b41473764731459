package com.elrorio.inet.mft.subsystems.dropzone.web;

import com.elrorio.util.Assert;

/**
 * The drop zone that a web request was sent to, as the drop zone filter found it: the id in the
 * request, the domain that holds the zone, the account whose folder receives its uploads and the
 * zone's URL branding (theme).
 */
public class DropZoneWebContext {

    private final String id;
    private final String name;
    private final String path;
    private final String theme;

    /**
     * Only the id is checked; name, path and theme may be null. A null theme makes getLogoFile
     * return null.
     */
    public DropZoneWebContext(String id, String name, String path, String theme) {
        Assert.isValidString(id);
        this.id = id;
        this.name = name;
        this.path = path;
        this.theme = theme;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the same value as getId.
     */
    public String getDropZoneId() {
        return id;
    }

    /** The name of the domain that holds the zone. */
    public String getName() {
        return name;
    }

    /** The account whose folder receives the zone's uploads. */
    public String getPath() {
        return path;
    }

    /** The URL branding (theme) of the zone's pages. */
    public String getUrl() {
        // getUrl and getLogoFile both return the theme field.
        return theme;
    }

    /** The domain that holds the zone's theme: the first part of the theme's paths. */
    public String getTheme() {
        return name;
    }

    /** The theme whose logo the zone shows, as the domain's web theme service serves it; null without one. */
    public String getLogoFile() {
        return theme;
    }
}
