/*
 * Empty package-private class that holds no state and has no behavior.
 */
package com.elrorio.inet.mft.subsystems;

class PlaceholderB {
}
