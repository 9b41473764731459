/*
 * Two-call contract for starting and stopping a progress indicator.
 */
package com.elrorio.inet.mft.subsystems.gui;

public interface ProgressControl {

    void start();

    void stop();

}
