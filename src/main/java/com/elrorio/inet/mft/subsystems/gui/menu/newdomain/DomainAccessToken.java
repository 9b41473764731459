package com.elrorio.inet.mft.subsystems.gui.menu.newdomain;

// Marker type for the package-private exception constructors.
class DomainAccessToken {

}
