/*
 * Calls the dialog's onSave whenever text is inserted into or removed from the watched document;
 * attribute-only changes, reported through changedUpdate, trigger nothing.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeListener implements DocumentListener {
    final DropZoneDialog dialog;

    DocumentChangeListener(DropZoneDialog dialog) {
        this.dialog = dialog;
    }

    public void insertUpdate(DocumentEvent e) {
        this.dialog.onSave();
    }

    public void removeUpdate(DocumentEvent e) {
        this.dialog.onSave();
    }

    public void changedUpdate(DocumentEvent e) {
    }
}
