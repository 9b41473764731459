package com.elrorio.inet.mft.subsystems.transport.http.uploadforms;

/**
 * An upload form's multiple choice list, with its choices.
 */
public class MultiselectElement extends FormElement {

    private String[] values;

    public MultiselectElement() {
    }

    public MultiselectElement(String name, String[] values, boolean required) {
        super(name, required);
        // The array is stored without a copy, so the caller and this element share it.
        this.values = values;
    }

    public String[] getValues() {
        return values;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    public Object accept(Object visitor) throws Exception {
        // Only a MultiselectElement.Visitor is accepted. Any other object, null included, gets the
        // VisitorException from unsupported.
        if (!(visitor instanceof Visitor)) {
            throw unsupported(visitor);
        }
        return ((Visitor) visitor).visit(this);
    }

    public interface Visitor {
        Object visit(MultiselectElement element);
    }
}
