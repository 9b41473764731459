/*
 * Callbacks for start and stop, each given a TextInputDialog.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

public interface TriggerListener
{

    public abstract void onStart(TextInputDialog textinputdialog);

    public abstract void onStop(TextInputDialog textinputdialog);
}
