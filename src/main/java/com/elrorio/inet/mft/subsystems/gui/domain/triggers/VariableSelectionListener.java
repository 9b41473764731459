/*
 * Receives a VariableSelectionDialog's outcomes, each call passing the dialog; onSelect also
 * carries the chosen name.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

public interface VariableSelectionListener {

    void onAdd(VariableSelectionDialog dialog);

    void onSelect(VariableSelectionDialog dialog, String variableValue);

    void onCancel(VariableSelectionDialog dialog);

}
