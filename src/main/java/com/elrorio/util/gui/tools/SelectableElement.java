package com.elrorio.util.gui.tools;

/**
 * A list element that carries its own check mark.
 */
public class SelectableElement<T> {
    private final T value;
    private boolean selected;

    public SelectableElement(T value, boolean selected) {
        this.value = value;
        this.selected = selected;
    }

    public T getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Renders as its value so a list shows the value's text; a null value shows as "null".
     */
    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
