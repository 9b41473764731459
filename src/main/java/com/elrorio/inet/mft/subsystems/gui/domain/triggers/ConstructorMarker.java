/*
 * Empty type used only as a constructor parameter, passed as null.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

class ConstructorMarker
{
}
