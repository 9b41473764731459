/*
 * Callback contract through which AboutDialog reports a link click or a close request.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.about;

public interface AboutDialogListener {


    void onLinkClicked();


    void onClose();
}
