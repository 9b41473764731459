package com.elrorio.util.gui.filechooser;

import com.elrorio.util.Assert;

import java.io.File;

/**
 * Selects a file through a view.
 */
public class VisualFileSelector implements FileSelector, FileSelectionView.Listener {
    private final FileSelectionView view;
    private Listener listener;

    public VisualFileSelector(FileSelectionView view) {
        Assert.notNull(view);
        this.view = view;
    }

    public void selectFile(Listener listener) {
        Assert.notNull(listener);
        // Each call replaces the listener of the previous one.
        this.listener = listener;
        view.show(this);
    }

    public void onSelect(FileSelectionView source, File file) {
        listener.onCompleted(this, file);
    }

    public void onCancel(FileSelectionView source) {
        listener.onCancelled(this);
    }
}
