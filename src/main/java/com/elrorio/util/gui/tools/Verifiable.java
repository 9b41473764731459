package com.elrorio.util.gui.tools;

/**
 * A form that checks its own input before a dialog accepts it.
 */
public interface Verifiable {
    /**
     * Returning false keeps the dialog open, so the OK path does nothing.
     */
    boolean isCorrect();
}
