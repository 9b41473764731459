/*
 * Enabler condition that is true exactly when the owning DlpEditorDialog's optionCAllowed flag is
 * set.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.util.gui.tools.Enabler;

class EnabledCondition implements Enabler.Condition {
    final DlpEditorDialog owner;

    EnabledCondition(DlpEditorDialog owner) {
        this.owner = owner;
    }

    public boolean enabled() {
        return owner.optionCAllowed;
    }
}
