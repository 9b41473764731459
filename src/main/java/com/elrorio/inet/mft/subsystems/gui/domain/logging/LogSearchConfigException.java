/*
 * Checked exception with no message or cause; its one package-private constructor takes a
 * LogPlaceholder and ignores it.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

@SuppressWarnings("unused")
class LogSearchConfigException extends Exception {

    private LogSearchConfigException() {
    }

    @SuppressWarnings("unused")
    LogSearchConfigException(LogPlaceholder placeholder) {
        this();
    }
}
