/*
 * Empty package-private class with no fields, constructors or methods beyond the default.
 */
package com.elrorio.inet.mft.subsystems;

class PlaceholderA {
}
