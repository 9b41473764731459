/*
 * Document listener that makes the challenge dialog re-evaluate its text through onTextSubmit
 * whenever characters are inserted or removed.
 */
package com.elrorio.inet.mft.subsystems;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeListener implements DocumentListener {

    DocumentChangeListener(ChallengeDialog challengedialog) {
        dialog = challengedialog;
    }

    public void insertUpdate(DocumentEvent documentevent) {
        dialog.onTextSubmit();
    }

    public void removeUpdate(DocumentEvent documentevent) {
        dialog.onTextSubmit();
    }

    /**
     * Attribute-only changes leave the text as it was, so nothing is forwarded.
     */
    public void changedUpdate(DocumentEvent documentevent) {
    }

    final ChallengeDialog dialog;
}
