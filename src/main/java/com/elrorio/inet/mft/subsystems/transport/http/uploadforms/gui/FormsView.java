package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.util.CancellationException;

/**
 * The list of a domain's upload forms: the user adds, edits and deletes forms, then submits the list.
 */
public interface FormsView {

    /**
     * Receives the user's actions on the list. index is the form's position in the list as shown.
     */
    interface Listener {
        void onSubmit(FormsView view);

        void onCancel(FormsView view);

        void onAdd(FormsView view);

        void onEdit(FormsView view, Form form, int index);

        void onDelete(FormsView view, Form form, int index);
    }

    void show(Listener listener);

    void hide();

    Form[] getForms();

    void setForms(Form[] forms);

    void add(Form form);

    void replace(Form form);

    void delete(int index);

    /**
     * Throws CancellationException when the user declines, so the caller must not delete in that
     * case.
     */
    void confirmDeletion(Form form) throws CancellationException;
}
