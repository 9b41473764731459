/*
 * Maps the settings-listener callbacks onto the dialog: handle reports acceptance and ignores its
 * event, and complete reports cancellation.
 */
package com.elrorio.inet.mft.subsystems;

/**
 * Forwards dialog confirmations and cancellations.
 */
class ListenerBridge implements ConnectionSettingsListener {

    final ConfigDialog dialog;

    ListenerBridge(ConfigDialog dialog) {
        this.dialog = dialog;
    }

    public void handle(SettingsAccessor event) {
        dialog.fireAccepted();
    }

    public void complete() {
        dialog.fireCancelled();
    }
}
