package com.elrorio.util.gui.tools;

import com.elrorio.util.gui.windows.FileSelectionDialog;

/**
 * A file chooser's filter that accepts directories and the files with one of the given extensions.
 */
public class SimpleFileFilter extends FileSelectionDialog.ExtensionsFilter {
    /**
     * Extensions are passed on as given; ImageFileChooser supplies both cases of each suffix.
     */
    public SimpleFileFilter(String description, String[] extensions) {
        super(description, extensions);
    }
}
