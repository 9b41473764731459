/*
 * Callback through which ChooserOwner reports a confirmed selection or a cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.variable;

public interface VariableSelectionListener {
    void onSelected(ChooserOwner owner);
    void onCancelled(ChooserOwner owner);
}
