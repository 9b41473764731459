/*
 * Package-private class with no members, so it holds no state and offers no behaviour.
 */
package com.elrorio.inet;

class EmptyMarker {
}
