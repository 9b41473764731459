/*
 * Empty package-private class with no members.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

class ConnectionsMarker {}
