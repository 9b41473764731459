package com.elrorio.util;

/**
 * Chooses classes, such as the plug-in classes of a jar.
 */
public interface ClassFilter {

    /**
     * Takes a raw Class, so classes of any type can be passed.
     */
    boolean accept(Class type);
}
