/*
 * A package-private class that declares no fields, constructors or methods of its own.
 */
package com.elrorio.inet;

class UnusedMarker {
}
