/*
 * Empty interface with no members. Implementing it adds no behaviour.
 */
package com.elrorio.inet.mft.subsystems;

public interface SubsystemMarker {
}
