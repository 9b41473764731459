package com.elrorio.util.gui.filechooser;

import java.io.File;

/**
 * Lets the user choose a file and tells the listener the outcome.
 */
public interface FileSelectionView {
    void show(Listener listener);

    /**
     * Exactly one of these is called for each show.
     */
    interface Listener {
        void onSelect(FileSelectionView view, File file);

        void onCancel(FileSelectionView view);
    }
}
