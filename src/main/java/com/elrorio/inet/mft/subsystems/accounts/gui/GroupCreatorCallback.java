package com.elrorio.inet.mft.subsystems.accounts.gui;

/**
 * Handles the buttons of the name dialog.
 */
public interface GroupCreatorCallback {
    /**
     * Called on OK or Enter; checks the view's name before the dialog closes.
     */
    void execute(AccountNameView view);

    void cancel(AccountNameView view);
}
