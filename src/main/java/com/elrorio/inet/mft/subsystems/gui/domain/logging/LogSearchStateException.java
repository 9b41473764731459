/*
 * Checked exception constructed only from a Placeholder argument, which it discards, leaving no
 * message or cause.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

class LogSearchStateException extends Exception {

    private LogSearchStateException() {
    }

    @SuppressWarnings("unused")
    LogSearchStateException(Placeholder placeholder) {
        this();
    }
}
