/*
 * Marker interface with no methods that bounds the handler type a SearchVisitor accepts.
 */
package com.elrorio.inet.mft.subsystems.searching;

public interface VisitorBase {
}
