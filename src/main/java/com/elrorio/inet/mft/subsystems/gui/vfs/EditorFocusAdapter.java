/*
 * Forwards every focus-gained event to DlpEditorDialog.onFocusChanged, passing the event itself
 * along.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class EditorFocusAdapter extends FocusAdapter {

    final DlpEditorDialog dialog;

    EditorFocusAdapter(DlpEditorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void focusGained(FocusEvent e) {
        dialog.onFocusChanged(e);
    }
}
