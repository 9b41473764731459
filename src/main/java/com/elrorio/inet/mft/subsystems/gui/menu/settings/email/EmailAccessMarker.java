package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

/**
 * Marker type used by the package-private exception constructors.
 */
class EmailAccessMarker {

}
