/*
 * Enabler condition that reports enabled exactly when the owning DlpEditorDialog's optionDAllowed
 * flag is true, read fresh on each check.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.util.gui.tools.Enabler;

class ActiveCondition implements Enabler.Condition {
    final DlpEditorDialog owner;

    ActiveCondition(DlpEditorDialog owner) {
        this.owner = owner;
    }

    public boolean enabled() {
        return owner.optionDAllowed;
    }
}
