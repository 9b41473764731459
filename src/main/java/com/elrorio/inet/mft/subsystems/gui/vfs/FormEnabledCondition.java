/*
 * Enabler condition that reports a DescriptorForm's addEnabled flag, re-read on every call so
 * later setAddEnabled changes apply.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.util.gui.tools.Enabler;

class FormEnabledCondition implements Enabler.Condition {

    final DescriptorForm form;

    FormEnabledCondition(final DescriptorForm form) {
        this.form = form;
    }

    public boolean enabled() {
        return form.addEnabled;
    }
}
