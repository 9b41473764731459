package com.elrorio.util.gui;

/**
 * A combo box entry: a value shown under a text.
 */
public class ComboBoxItem<T> {
    public final T value;
    public final String text;

    public ComboBoxItem(T value, String text) {
        this.value = value;
        this.text = text;
    }

    /** Items are equal by value, so a combo box selects the item that shows a given value. */
    @Override
    public boolean equals(Object other) {
        return other instanceof ComboBoxItem && java.util.Objects.equals(value, ((ComboBoxItem<?>) other).value);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return text;
    }
}
