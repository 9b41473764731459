/*
 * Callback for a file-choosing flow, told of a chosen path, a cancellation, or completion.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

public interface FileChooserCallback
{

    public abstract void onFileSelected(String s);

    public abstract void onCancel();

    public abstract void onDone();
}
