/*
 * Empty type accepted by the validation exceptions' constructors, which ignore it; callers pass
 * null.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

class ValidationContext {
}
