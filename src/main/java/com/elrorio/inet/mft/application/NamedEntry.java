package com.elrorio.inet.mft.application;

/**
 * What the configuration tool is given: the management service's host (name) and port (index),
 * and the administrator's login (label) and password (description).
 */
public final class NamedEntry {

    public final String name;
    public final int index;
    public final String label;
    public final String description;

    public NamedEntry(String name, int index, String label, String description) {
        this.name = name;
        this.index = index;
        this.label = label;
        this.description = description;
    }
}
