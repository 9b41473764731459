/*
 * Forwards every focus-gained event to DescriptorForm.onFocusChanged, passing the event itself
 * along.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusGainedAdapter extends FocusAdapter {

    final DescriptorForm form;

    FocusGainedAdapter(DescriptorForm form) {
        this.form = form;
    }

    @Override
    public void focusGained(FocusEvent event) {
        form.onFocusChanged(event);
    }
}
