/*
 * Contract for starting the creation or editing of a form element, with the outcome reported later
 * through a listener.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;

import java.util.Collection;

public interface ElementPresenter {

    void newElement(Collection<String> existingNames, Listener listener);

    void editElement(FormElement element, Listener listener);

    /**
     * Each callback passes the presenter back, so one listener can serve several presenters.
     */
    interface Listener {

        void onNewCompleted(ElementPresenter presenter, FormElement newElement);

        void onEditCompleted(ElementPresenter presenter, FormElement editedElement);

        void onCancelled(ElementPresenter presenter);
    }
}
