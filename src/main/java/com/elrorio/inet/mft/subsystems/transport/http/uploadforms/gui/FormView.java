package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;
import com.elrorio.util.CancellationException;

/**
 * Represents a form view.
 */
public interface FormView {

    interface Listener {

        /**
         * Called when the user presses the {@code Submit} button.
         */
        void onSubmit(FormView event);

        /**
         * Called when the user presses the {@code Cancel} button.
         */
        void onCancel(FormView event);

        /**
         * Called when the user presses the {@code Add} button.
         */
        void onAdd(FormView event);

        /**
         * Called when the user presses the {@code Edit} button.
         */
        void onEdit(FormView event, FormElement element, int index);

        /**
         * Called when the user presses the {@code Delete} button.
         */
        void onDelete(FormView event, FormElement element, int index);

    }

    /**
     * Makes the view visible.
     */
    void show(Listener listener);

    /**
     * Hides the view.
     */
    void hide();

    /**
     * Sets the new form behavior flag - the new or edit form.
     */
    void setNew(boolean val);

    /**
     * Returns the name entered by the user.
     */
    String getName();

    /**
     * Sets the name to display in the view or to edit.
     */
    void setName(String val);

    /**
     * Sets whether the form name editable or not.
     */
    void setNameEditable(boolean val);

    /**
     * Returns the enabled state value set by the user.
     */
    boolean getEnabled();

    /**
     * Sets the enabled state value.
     */
    void setEnabled(boolean val);

    /**
     * Returns the description entered by the user.
     */
    String getDescriptiron();

    /**
     * Sets the description value to display or to edit.
     */
    void setDescription(String val);

    /**
     * Returns the batch prompting state selected by the user.
     */
    boolean getBatch();

    /**
     * Sets the batch prompting state, {@code true} for batch, {@code false} for single file.
     */
    void setBatch(boolean val);

    /**
     * Returns the group selected by the user or {@code null} if no group was selected.
     */
    String getGroup();

    /**
     * Sets the group to display or to edit.
     */
    void setGroup(String val);

    /**
     * Sets available groups.
     */
    void setGroups(String[] val);

    /**
     * Adds a new form element to the elements list.
     */
    void add(FormElement element);

    /**
     * Replaces an element at the position the user selected.
     */
    void replace(FormElement element);

    /**
     * Removes the element at the specified row.
     */
    void delete(int row);

    /**
     * Returns an array of elements added to a form.
     */
    FormElement[] getElements();

    /**
     * Sets the array of elements to display or to edit.
     */
    void setElements(FormElement[] val);

    /**
     * Asks the user to confirm deletion of the specified element.
     * @throws com.elrorio.util.CancellationException if a user cancels the operation
     */
    void confirmDeletion(FormElement element) throws CancellationException;

    /**
     * Displays an error for a bad name.
     */
    void showBadNameError();

    /**
     * Displays an error when the user tries to provide an existing name.
     */
    void showNameExistsError(String name);

}
