package com.elrorio.inet.mft.subsystems.transport.http.uploadforms;

import com.elrorio.util.Visitable;

import java.io.Serializable;

/**
 * A field of an upload form: its name, whether it must be filled, and the visitor each kind of field accepts.
 */
public abstract class FormElement implements Serializable {

    private String name;
    private boolean required;

    /**
     * Leaves name null and required false until the setters run.
     */
    protected FormElement() {
    }

    protected FormElement(String name, boolean required) {
        this.name = name;
        this.required = required;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * Hands this field to the visitor of its kind.
     *
     * @throws Visitable.VisitorException when the visitor does not visit this kind of field.
     */
    public abstract Object accept(Object visitor) throws Exception;

    /**
     * Returned rather than thrown, so callers write "throw unsupported(visitor)". The message
     * holds the runtime class name and the visitor's toString.
     */
    protected Visitable.VisitorException unsupported(Object visitor) {
        return new Visitable.VisitorException(getClass().getName() + ": " + visitor);
    }
}
