/*
 * Callback that MessageDialog2 invokes after its blocking error dialog has closed.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.managerservice;

public interface ManagerServiceListener {

    void dismissed();

}
