package com.elrorio.inet.mft.subsystems.transport.http.uploadforms;

/**
 * An upload form's text area, with its default text.
 */
public class MemoElement extends FormElement {

    private String value;

    public MemoElement() {
    }

    public MemoElement(String name, String value, boolean required) {
        super(name, required);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Object accept(Object visitor) throws Exception {
        // Only a MemoElement.Visitor is accepted. Any other object, null included, gets the
        // VisitorException built by unsupported.
        if (!(visitor instanceof Visitor)) {
            throw unsupported(visitor);
        }
        return ((Visitor) visitor).visit(this);
    }

    public interface Visitor {
        Object visit(MemoElement element);
    }
}
