/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

class AdministratorsPlaceholder {
}
