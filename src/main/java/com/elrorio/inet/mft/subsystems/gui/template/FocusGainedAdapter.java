/*
 * Passes focus-gained events to TemplateDialog.onFocusGained, which uses the component that just
 * lost focus as the target for inserted variable text.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusGainedAdapter extends FocusAdapter {

    final TemplateDialog templateDialog;

    FocusGainedAdapter(TemplateDialog templateDialog) {
        this.templateDialog = templateDialog;
    }

    @Override
    public void focusGained(FocusEvent e) {
        templateDialog.onFocusGained(e);
    }
}
