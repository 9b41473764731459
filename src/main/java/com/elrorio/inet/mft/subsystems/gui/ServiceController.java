package com.elrorio.inet.mft.subsystems.gui;

/**
 * Told when the user applies or discards the changes of a service's view.
 */
public interface ServiceController<V> {

    /**
     * Receives the view whose edited values should be applied.
     */
    void onApplyChanges(V view);

    void onDiscardChanges(V view);

}
