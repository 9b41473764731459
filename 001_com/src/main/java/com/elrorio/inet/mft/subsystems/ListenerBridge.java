package com.elrorio.inet.mft.subsystems;

/**
 * Forwards dialog confirmations and cancellations.
 */
class ListenerBridge implements DialogListener {

    final ConfigDialog dialog;

    ListenerBridge(ConfigDialog dialog) {
        this.dialog = dialog;
    }

    public void onAccepted(UploadPublicKeyEvent event) {
        dialog.fireAccepted();
    }

    public void onCancelled() {
        dialog.fireCancelled();
    }
}
