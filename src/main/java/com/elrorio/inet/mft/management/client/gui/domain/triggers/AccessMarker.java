/*
 * Declares an empty package-private class with no members; ErrorEventSelectionListener accepts one
 * as a constructor argument.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

class AccessMarker
{
}
