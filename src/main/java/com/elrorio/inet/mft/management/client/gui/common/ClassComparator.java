package com.elrorio.inet.mft.management.client.gui.common;

import java.util.Comparator;

/**
 * Orders classes by their simple names.
 */
public class ClassComparator implements Comparator<Class<?>> {
    public int compare(Class<?> first, Class<?> second) {
        // Classes with the same simple name in different packages compare as equal.
        return first.getSimpleName().compareTo(second.getSimpleName());
    }
}
