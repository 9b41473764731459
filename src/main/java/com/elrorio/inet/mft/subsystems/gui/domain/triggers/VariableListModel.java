/*
 * Read-only Swing list model over the name list given to it; it keeps that list itself rather than
 * a copy and fires no change events, and an index out of range throws from List.get.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import java.util.List;

import javax.swing.AbstractListModel;

class VariableListModel extends AbstractListModel {

    private final VariableSelectionDialog dialog;
    private final List variables;

    VariableListModel(VariableSelectionDialog dialog, List variables) {
        this.dialog = dialog;
        this.variables = variables;
    }

    public int getSize() {
        return variables.size();
    }

    public Object getElementAt(int index) {
        return variables.get(index);
    }

}
