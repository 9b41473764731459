/*
 * Empty type, used only as the parameter of the name exceptions' package constructors.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

class ExceptionToken {
}
