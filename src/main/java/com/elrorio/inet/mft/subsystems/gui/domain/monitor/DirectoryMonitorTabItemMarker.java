/*
 * An empty type used as the second parameter of DirectoryMonitorTabItem's package-visible
 * constructor.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.monitor;

class DirectoryMonitorTabItemMarker {
}
