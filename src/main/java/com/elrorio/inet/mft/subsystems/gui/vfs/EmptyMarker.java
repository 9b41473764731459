/*
 * Declares no members, so instances carry nothing beyond their type.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

class EmptyMarker {
}
