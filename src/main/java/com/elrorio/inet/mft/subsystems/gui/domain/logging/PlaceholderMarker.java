/*
 * Empty package-private class that holds no state and no behavior.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

class PlaceholderMarker {
}
