/*
 * These are the operations LogFilePanel forwards to its registered listener from its buttons and
 * view calls.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging.file;

public interface FileLogActions {

    void browse();

    void showError();

    void save();

    void refresh();

}
