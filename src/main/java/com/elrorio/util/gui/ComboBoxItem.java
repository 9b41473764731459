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

    @Override
    public String toString() {
        // The combo box shows each item through toString, so this text is what the user sees.
        return text;
    }
}
