package com.elrorio.util.gui.error;

/**
 * Presents an error and tells its listener when the user is done with it.
 */
public interface ErrorPresenter {
    void show(Listener listener);

    /**
     * Called with the shown presenter once the user is done with the error.
     */
    interface Listener {
        void onCompleted(ErrorPresenter presenter);
    }
}
