package com.elrorio.inet.mft.subsystems.gui;

/**
 * A service's view: shown to a controller, and able to show an error.
 */
public interface BaseView<L extends ServiceController> {

    void show(L listener);

    void displayError(Throwable error);

}
