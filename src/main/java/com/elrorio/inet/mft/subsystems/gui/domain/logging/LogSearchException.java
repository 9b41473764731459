/*
 * Checked exception whose only non-private constructor takes a PlaceholderMarker and discards it.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

@SuppressWarnings("unused")
class LogSearchException extends Exception {

    private LogSearchException() {
    }

    @SuppressWarnings("unused")
    LogSearchException(PlaceholderMarker placeholder) {
        this();
    }
}
