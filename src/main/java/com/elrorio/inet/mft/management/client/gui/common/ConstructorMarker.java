/*
 * Empty type with no state; LocaleNameComparator takes it as an extra constructor parameter.
 */
package com.elrorio.inet.mft.management.client.gui.common;

class ConstructorMarker {}
