package com.elrorio.inet.mft.subsystems.gui.vfs;

public interface KeySelectionListener {
    void onAccept(KeySelectionDialog dialog);

    void onCancel(KeySelectionDialog dialog);
}
