package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;

import java.util.Collection;

/**
 * Represents a presentation strategy for a form.
 */
public interface FormPresenter {

    interface Listener {

        /**
         * Called when a new form is created.
         */
        void onNewCompleted(FormPresenter presenter, Form form);

        /**
         * Called when an existing form is edited.
         */
        void onEditCompleted(FormPresenter presenter, Form form);

        /**
         * Called when the editing operation has been canceled.
         */
        void onCancelled(FormPresenter presenter);

    }

    /**
     * Starts a new-form operation.
     * @param groups an existing list of groups
     */
    void newForm(Collection<String> groups, Listener listener);

    /**
     * Starts an existing-form edit operation.
     */
    void editForm(Form form, Listener listener);

}
