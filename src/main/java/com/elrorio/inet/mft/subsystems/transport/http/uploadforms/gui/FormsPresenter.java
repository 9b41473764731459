package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;

/**
 * Represents a presentation strategy for the list of upload forms.
 */
public interface FormsPresenter {

    /**
     * Callbacks through which a presenter reports how the user left the list of forms.
     */
    interface Listener {
        /**
         * The user accepted the list of forms.
         */
        void onCompleted(FormsPresenter presenter, Form[] forms);

        void onCancelled(FormsPresenter presenter);
    }

    /**
     * Shows the forms and reports the user's outcome to listener.
     */
    void showForms(Form[] forms, Listener listener);
}
