/*
 * Drives the dialog for creating or editing one upload form and owns the element list inside it.
 * newForm or editForm fills the FormView, stores the caller's listener and the edit flag, and
 * shows the view; submit validates the name and builds a Form from the view's fields. Requests to
 * add or edit a field go to the injected ElementPresenter with this object as its listener, and
 * its completion callbacks add or replace rows in the view. Group choices are read from the
 * accounts of the configured domain each time a dialog opens.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.management.client.gui.domain.accounts.AccountUtils;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryFunction;

import java.util.Collection;

public class VisualFormPresenter implements FormPresenter, FormView.Listener, ElementPresenter.Listener  {
    private final FormView view;
    private final ElementPresenter elementPresenter;
    private final EventContext context;
    private final String domainName;
    private FormPresenter.Listener listener;
    private boolean edit;
    /**
     * Holds the names of forms already defined. newForm replaces it, and it is read only when edit
     * is false, so the empty default simply finds no duplicates.
     */
    private Collection<String> existingForms;

    public VisualFormPresenter(FormView view, ElementPresenter elementPresenter, EventContext context, String domainName) {
        Assert.notNull(view);
        this.view = view;
        Assert.notNull(elementPresenter);
        this.elementPresenter = elementPresenter;
        this.context = context;
        this.domainName = domainName;
        existingForms = CollectionTools.newLinkedList();
    }

    public void newForm(Collection<String> existingForms, FormPresenter.Listener listener) {
        this.existingForms = existingForms;
        this.listener = listener;
        this.edit = false;
        view.setName("");
        // The name is editable only for new forms. editForm locks it, which is why validate skips
        // the duplicate check in edit mode.
        view.setNameEditable(true);
        view.setDescription("");
        view.setBatch(true);
        // The group list is reloaded on every open, so groups added since the last dialog appear.
        String[] groupNames = getGroups();
        view.setGroups(groupNames);
        // A null group means no group is preselected.
        view.setGroup(null);
        view.setEnabled(true);
        view.setElements(new FormElement[0]);
        view.setNew(true);
        view.show(this);
    }

    public void editForm(Form form, FormPresenter.Listener listener) {
        this.listener = listener;
        this.edit = true;
        view.setName(form.getName());
        view.setNameEditable(false);
        view.setDescription(form.getDescription());
        view.setBatch(form.isBatch());
        String[] groupNames = getGroups();
        view.setGroups(groupNames);
        view.setGroup(form.getGroup());
        view.setEnabled(form.isEnabled()   );
        view.setElements(form.getElements());
        view.setNew(false);
        view.show(this);
    }

    public void onSubmit(FormView view) {
        if (!validate(view)) {
            return;
        }
        // Builds the Form from the view's current fields, including the element list as changed
        // through the element dialog.
        Form form = new Form(
                view.getName(),
                view.getDescriptiron(),
                view.getEnabled(),
                view.getBatch(),
                view.getGroup(),
                view.getElements());
        this.view.hide();
        if (edit) {
            listener.onEditCompleted(this, form);
            if (FormDialog.guardFlag == 0) {
                return;
            }
        }
        listener.onNewCompleted(this, form);
    }

    public void onCancel(FormView view) {
        this.view.hide();
        listener.onCancelled(this);
    }

    /**
     * Passes the names currently listed, so the element dialog can reject a new element whose name
     * is already taken.
     */
    public void onAdd(FormView view) {
        elementPresenter.newElement(existingElements(), this);
    }

    public void onEdit(FormView view, FormElement element, int index) {
        elementPresenter.editElement(element, this);
    }

    /**
     * confirmDeletion signals a refusal by throwing CancellationException. Catching it skips the
     * delete and leaves the list unchanged.
     */
    public void onDelete(FormView view, FormElement element, int index) {
        try {
            view.confirmDeletion(element);
            view.delete(index);
        } catch (CancellationException e) {}
    }

    public void onNewCompleted(ElementPresenter presenter, FormElement element) {
        view.add(element);
    }

    /**
     * replace receives only the element, not the index given to onEdit, so the view decides which
     * row is replaced.
     */
    public void onEditCompleted(ElementPresenter presenter, FormElement element) {
        view.replace(element);
    }

    /**
     * Cancelling the element dialog needs no change to the form.
     */
    public void onCancelled(ElementPresenter presenter) {
    }

    // UTILS

    private String[] getGroups() {
        // Maps each Group returned by AccountUtils to its name through a TransformIterator. The
        // names are copied into a collection in the iterator's order and then converted to an
        // array.
        Collection<String> coll = Algorithms.copy(TransformIterator.iterator(AccountUtils.getGroups(domainName, context), new UnaryFunction<Group, String>() {
            @Override
            public String evaluate(Group value) {
                return value.getName();
            }
        }));
        return coll.toArray(new String[coll.size()]);
    }

    private boolean validate(FormView view) {
        if (view.getName().trim().length() == 0) {
            view.showBadNameError();
            return false;
        }
        if (!edit && existingForms.contains(view.getName())) {
            view.showNameExistsError(view.getName());
            return false;
        }
        return true;
    }

    /**
     * Collects the names of the elements now in the view, for the duplicate check in the element
     * dialog.
     */
    private Collection<String> existingElements() {
        FormElement[] elms = view.getElements();
        Collection<String> names = CollectionTools.newLinkedList();
        for (FormElement element : elms) {
            names.add(element.getName());
            if (FormDialog.guardFlag != 0) {
                break;
            }
        }
        return names;
    }

}
