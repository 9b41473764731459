/*
 * Drives the top-level list of upload forms. showForms fills the FormsView and stores the
 * listener, and submit hands the view's current forms back to it. Adding or editing a form opens
 * the injected FormPresenter with this object as its listener, whose completion callbacks add or
 * replace entries in the list. Cancel hides the view and reports the cancellation without
 * returning any forms.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.functor.UnaryFunction;

import java.util.Collection;

public class VisualFormsPresenter implements FormsPresenter, FormsView.Listener, FormPresenter.Listener {
    private final FormsView view;
    private final FormPresenter formPresenter;
    private FormsPresenter.Listener listener;

    public VisualFormsPresenter(FormsView view, FormPresenter formPresenter) {
        Assert.notNull(view);
        this.view = view;
        Assert.notNull(formPresenter);
        this.formPresenter = formPresenter;
    }

    public void showForms(Form[] forms, FormsPresenter.Listener listener) {
        this.listener = listener;
        view.setForms(forms);
        view.show(this);
    }

    public void onSubmit(FormsView view) {
        this.view.hide();
        // Reads the forms from the stored view after hiding it, so the result reflects every add,
        // replace and delete made while the view was open.
        listener.onCompleted(this, this.view.getForms());
    }

    public void onCancel(FormsView view) {
        this.view.hide();
        listener.onCancelled(this);
    }

    public void onAdd(FormsView view) {
        // Passes the current form names, so the form dialog can reject a new form whose name
        // already exists.
        formPresenter.newForm(existingForms(), this);
    }

    public void onEdit(FormsView view, Form form, int index) {
        formPresenter.editForm(form, this);
    }

    /**
     * A CancellationException from confirmDeletion means the user declined. Catching it skips the
     * delete and keeps the list as it was.
     */
    public void onDelete(FormsView view, Form form, int index) {
        try {
            view.confirmDeletion(form);
            view.delete(index);
        } catch (CancellationException e) {}
    }

    public void onNewCompleted(FormPresenter presenter, Form form) {
        view.add(form);
    }

    public void onEditCompleted(FormPresenter presenter, Form form) {
        view.replace(form);
    }

    public void onCancelled(FormPresenter presenter) {
    }

    // UTILS

    private Collection<String> existingForms() {
        // Copies the names out of the view's current forms through the FormName function.
        return Algorithms.copy(TransformIterator.iterator(view.getForms(), new FormName()));
    }

    /**
     * Extracts a form's name for the TransformIterator in existingForms. It holds no state.
     */
    private static class FormName extends UnaryFunction<Form, String> {
        @Override
        public String evaluate(Form value) {
            return value.getName();
        }
    }
}
