package com.elrorio.inet.mft.subsystems.gui.domain.logging;

/**
 * Marker type for the package-level constructor of LogTreeItem.
 */
class ConstructorMarker {
}
