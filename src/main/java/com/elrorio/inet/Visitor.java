package com.elrorio.inet;

/**
 * Marker for message visitor
 */
public interface Visitor {
}
