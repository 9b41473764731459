/*
 * Fixed list model over the given array, which is kept as it is, not copied; it has no way to
 * change its contents, so it fires no change events, and setVariables installs a new model
 * instead.
 */
package com.elrorio.inet.mft.subsystems.gui.variable;

import javax.swing.AbstractListModel;

class VariableListModel extends AbstractListModel {

    final String[] variables;
    final ChooserOwner owner;

    VariableListModel(ChooserOwner owner, String[] variables) {
        this.owner = owner;
        this.variables = variables;
    }

    public int getSize() {
        return variables.length;
    }

    public Object getElementAt(int index) {
        return variables[index];
    }
}
