/*
 * Enabler condition that reads the DescriptorForm's closeEnabled field each time it is asked.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.util.gui.tools.Enabler;

class EnabledCondition2 implements Enabler.Condition {

    final DescriptorForm form;

    EnabledCondition2(DescriptorForm form) {
        this.form = form;
    }

    public boolean enabled() {
        return form.closeEnabled;
    }
}
