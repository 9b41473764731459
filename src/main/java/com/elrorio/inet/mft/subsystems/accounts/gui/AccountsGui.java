package com.elrorio.inet.mft.subsystems.accounts.gui;

/**
 * State shared by the account dialogs: the count of account selection dialogs made.
 */
public final class AccountsGui {
    /**
     * AccountSelectionDialog's constructor raises it by one when AbstractEvent.flipped is set.
     */
    public static int counter;

    private AccountsGui() {
    }
}
