package com.elrorio.util;

/**
 * An object that makes copies of itself.
 */
public interface Copyable<T> {

    /**
     * The copy's type is T, which need not be the implementing class.
     */
    T copy();
}
