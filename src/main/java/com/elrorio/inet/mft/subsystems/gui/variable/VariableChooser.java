/*
 * Wraps a ChooserOwner and turns its callbacks into VariableChangeListener calls that name this
 * chooser as the source. open stores the listener, loads the variables and shows the modal dialog.
 * Each outcome disposes the dialog before the listener is told.
 */
package com.elrorio.inet.mft.subsystems.gui.variable;

import com.elrorio.util.Assert;

import java.awt.Component;

public class VariableChooser implements VariableSelectionListener {

    private final ChooserOwner dialog;
    private VariableChangeListener listener;

    public static VariableChooser create(Component parent) {
        return new VariableChooser(new ChooserOwner(parent));
    }

    public VariableChooser(ChooserOwner dialog) {
        Assert.notNull(dialog);
        this.dialog = dialog;
    }

    public void open(VariableChangeListener listener, String... variables) {
        Assert.notNull(listener);
        this.listener = listener;

        dialog.setVariables(variables);
        dialog.show(this);
    }

    /**
     * The dialog is disposed before the selection is read; the list keeps its selection, so the
     * text is still available.
     */
    public void onSelected(ChooserOwner owner) {
        owner.dispose();
        String selection = dialog.getSelectedVariable();
        listener.onVariableSelected(this, selection);
    }

    public void onCancelled(ChooserOwner owner) {
        owner.dispose();
        listener.onVariableCancelled(this);
    }
}
