/*
 * Abstracts the element editing form so that other code can read and fill its fields, show
 * validation errors, and receive submit or cancel actions without depending on Swing.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

public interface ElementView {

    void show(Listener listener);

    void hide();

    void setNew(boolean isNew);

    String getName();

    void setName(String value);

    String getType();

    void setType(String value);

    void setTypes(String[] types);

    String getValue();

    void setValue(String value);

    boolean getRequired();

    void setRequired(boolean required);

    void showBadNameError();

    void showNameExistsError(String name);

    void showUnsupportedTypeError(String type);

    /**
     * Each callback receives the view itself, letting the handler read its fields or call `hide`.
     */
    interface Listener {

        void onSubmit(ElementView view);

        void onCancel(ElementView view);
    }
}
