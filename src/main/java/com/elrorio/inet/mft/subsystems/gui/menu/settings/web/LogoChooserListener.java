/*
 * Callbacks through which ErrorDialogs reports a chosen logo file, a cancel, or an error.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import java.io.File;

public interface LogoChooserListener {

    public void onFailure();

    public void onFileChosen(File source);

    public void onCancel();
}
