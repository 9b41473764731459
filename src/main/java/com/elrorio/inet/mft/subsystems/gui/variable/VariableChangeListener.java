/*
 * Callback for VariableChooser results: either the chosen text or a cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.variable;

public interface VariableChangeListener {
    void onVariableSelected(VariableChooser source, String variable);
    void onVariableCancelled(VariableChooser source);
}
