package com.elrorio.inet;

/**
 * Marker for command operation.
 */
public interface OperationMarker {
}
