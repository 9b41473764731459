package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.util.gui.tools.Enabler;

class ActiveCondition implements Enabler.Condition {
    final OptionsDialog owner;

    ActiveCondition(OptionsDialog owner) {
        this.owner = owner;
    }

    public boolean enabled() {
        return owner.activeFlag;
    }
}
