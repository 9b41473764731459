package com.elrorio.inet.mft.subsystems.accounts.gui;

/**
 * Handles the buttons of the account selection dialog.
 */
public interface AccountSelectionViewListener {
    /**
     * Called on OK or Enter with the view whose name is to be checked.
     */
    void accept(AccountSelectionView view);

    void cancel(AccountSelectionView view);
}
