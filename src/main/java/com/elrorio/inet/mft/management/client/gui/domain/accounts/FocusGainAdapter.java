package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusGainAdapter extends FocusAdapter {
    final AccountTemplateDialog owner;

    FocusGainAdapter(AccountTemplateDialog owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Forwards every focus gain, with its event, to the owning dialog.
        owner.updateFocusTarget(e);
    }
}
