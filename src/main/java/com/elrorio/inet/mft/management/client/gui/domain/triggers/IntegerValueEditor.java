/*
 * Wraps an IntegerSpinner that spans the full long range, starts at 0 and is five columns wide,
 * and passes values straight to and from the spinner.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.util.gui.elements.IntegerSpinner;

import javax.swing.JComponent;

class IntegerValueEditor implements ValueEditor {

    private final IntegerSpinner spinner;

    IntegerValueEditor() {
        this.spinner = new IntegerSpinner(Long.MIN_VALUE, Long.MAX_VALUE);

        spinner.setIntValue(0);
        spinner.setColumns(5);
    }

    public Object getValue() {
        return spinner.getValue();
    }

    public void setValue(Object value) {
        spinner.setValue(value);
    }

    public JComponent getComponent() {
        return spinner;
    }
}
