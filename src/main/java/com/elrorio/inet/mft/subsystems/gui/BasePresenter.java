package com.elrorio.inet.mft.subsystems.gui;

/**
 * A presenter of a service's view.
 */
public interface BasePresenter<V extends BaseView> {
}
