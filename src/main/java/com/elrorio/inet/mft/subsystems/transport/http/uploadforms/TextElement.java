package com.elrorio.inet.mft.subsystems.transport.http.uploadforms;

/**
 * An upload form's text field, with its default value.
 */
public class TextElement extends FormElement {

    private String value;

    public TextElement() {
    }

    public TextElement(String name, String value, boolean required) {
        super(name, required);
        // The value is the field's default text.
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Object accept(Object visitor) throws Exception {
        // Only a TextElement.Visitor is accepted. Any other object, null included, gets the
        // VisitorException from unsupported.
        if (!(visitor instanceof Visitor)) {
            throw unsupported(visitor);
        }
        return ((Visitor) visitor).visit(this);
    }

    public interface Visitor {
        Object visit(TextElement element);
    }
}
