package com.elrorio.util.cli;

import com.elrorio.util.ListIterator;

/**
 * An option of a {@link CommandLine}: found by its name among the arguments, at its position or,
 * with position Integer.MAX_VALUE, anywhere. Options sort by position.
 */
public interface Option extends Comparable {

    String getName();

    boolean isRequired();

    /**
     * Integer.MAX_VALUE means the option may appear at any argument index.
     */
    int getPosition();

    /** The option's value among the arguments, or null when it is missing. */
    String parse(ListIterator args);
}
