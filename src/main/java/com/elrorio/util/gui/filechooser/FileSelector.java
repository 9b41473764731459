package com.elrorio.util.gui.filechooser;

import java.io.File;

/**
 * Selects a file and tells the listener the outcome.
 */
public interface FileSelector {
    void selectFile(Listener listener);

    /**
     * Exactly one of these is called for each selection.
     */
    interface Listener {
        void onCompleted(FileSelector selector, File file);

        void onCancelled(FileSelector selector);
    }
}
