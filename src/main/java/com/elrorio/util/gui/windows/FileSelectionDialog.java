/*
 * Shows modal Swing file choosers that return the chosen file or directory and throw
 * CancellationException when nothing is approved. ExtensionsFilter limits the file view to names
 * with given endings while keeping directories visible for navigation.
 */
package com.elrorio.util.gui.windows;

import com.elrorio.util.CancellationException;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class FileSelectionDialog {
    public static File getFile(Component parent, String title, String resource,
                               String description, String[] extensions) throws CancellationException {
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(title);
        // The approve button's mnemonic is the first character of its text. An empty resource
        // string throws StringIndexOutOfBoundsException.
        fc.setApproveButtonMnemonic(resource.charAt(0));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setFileFilter(new ExtensionsFilter(description, extensions));
        // Cancel, closing the dialog and an error all return something other than APPROVE_OPTION,
        // so each of them becomes a CancellationException.
        if (fc.showDialog(parent, resource) != JFileChooser.APPROVE_OPTION) {
            throw new CancellationException();
        }
        return fc.getSelectedFile();
    }

    public static File getDirectory(Component parent, String title, String resource)
            throws CancellationException {
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(title);
        fc.setApproveButtonMnemonic(resource.charAt(0));
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Only directories can be selected here, and no filter is set.
        if (fc.showDialog(parent, resource) != JFileChooser.APPROVE_OPTION) {
            throw new CancellationException();
        }
        return fc.getSelectedFile();
    }

    /**
     * Static use only.
     */
    private FileSelectionDialog() {
    }

    public static class ExtensionsFilter extends FileFilter {
        protected String description;
        protected String[] extensions;

        public ExtensionsFilter(String description, String[] extensions) {
            this.description = description;
            this.extensions = extensions;
        }

        @Override
        public boolean accept(File f) {
            // Directories always pass, so the user can move through folders. A null extensions
            // array accepts every entry. Otherwise a regular file must match one of the endings.
            return f.isDirectory() || extensions == null || f.isFile() && hasExtension(f.getName());
        }

        @Override
        public String getDescription() {
            return description;
        }

        protected boolean hasExtension(String name) {
            for (String extension : extensions) {
                // The match is a case-sensitive suffix check with no dot added. The extension
                // "txt" accepts "a.txt" and also "atxt", but not "A.TXT".
                if (name.endsWith(extension)) {
                    return true;
                }
            }
            return false;
        }
    }
}
