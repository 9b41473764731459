/*
 * Empty tag type whose only role is to select LogFileFilter's package-visible constructor.
 */
package com.elrorio.inet.mft.subsystems.audit;

class ConstructorMarker {}
