/*
 * These are the callbacks a DirectoryMonitorPanel raises when its OK or Cancel button is pressed.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.monitor;

public interface DirectoryMonitorListener {
    void onOk(DirectoryMonitorPanel panel);

    void onCancel(DirectoryMonitorPanel panel);
}
