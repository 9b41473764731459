/*
 * Bounds which providers a HelpDialog subclass can accept.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

public interface HelpProvider {
}
