package com.elrorio.util.gui.elements;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A spinner of whole numbers that keeps its value within its bounds.
 */
public class IntegerSpinner extends JSpinner {
    public IntegerSpinner(long min, long max) {
        this(min, max, 1L);
    }

    public IntegerSpinner(long min, long max, long step) {
        this(min, max, step, min);
    }

    /**
     * min must not exceed max, or the number model rejects the bounds.
     */
    public IntegerSpinner(long min, long max, long step, long value) {
        // The start value is clamped first, because the number model throws when the value lies
        // outside min and max.
        super(new SpinnerNumberModel(Long.valueOf(Math.min(Math.max(value, min), max)), Long.valueOf(min),
                Long.valueOf(max), Long.valueOf(step)));
        // The "#" pattern shows whole numbers without grouping, so 65535 reads "65535".
        setEditor(new NumberEditor(this, "#"));
    }

    public long getMinValue() {
        return ((Number) numberModel().getMinimum()).longValue();
    }

    public long getMaxValue() {
        return ((Number) numberModel().getMaximum()).longValue();
    }

    /**
     * Sets the upper bound, and lowers the value to it when the value is above.
     */
    public void setMaxValue(long max) {
        // The model does not move its value when the bound changes, so the value is lowered below.
        numberModel().setMaximum(Long.valueOf(max));
        if (getLongValue() > max) {
            setLongValue(max);
        }
    }

    public long getLongValue() {
        return ((Number) getValue()).longValue();
    }

    /**
     * Sets the value, brought within the bounds.
     */
    public void setLongValue(long value) {
        // Clamps to the bounds; with bounds 0 to 100, 150 becomes 100 and -5 becomes 0.
        super.setValue(Long.valueOf(Math.min(Math.max(value, getMinValue()), getMaxValue())));
    }

    public int getIntValue() {
        return (int) getLongValue();
    }

    public void setIntValue(int value) {
        // Stored as Long like the bounds, so the model compares values of the same type.
        setLongValue(value);
    }

    /**
     * Any Number is truncated to a long and clamped, so 2.7 becomes 2; other values go to the
     * model unchanged.
     */
    @Override
    public void setValue(Object value) {
        if (value instanceof Number) {
            setLongValue(((Number) value).longValue());
        } else {
            super.setValue(value);
        }
    }

    /**
     * Only a DefaultEditor has a text field to size; any other editor is left alone.
     */
    public void setColumns(int columns) {
        JComponent editor = getEditor();
        if (editor instanceof DefaultEditor) {
            ((DefaultEditor) editor).getTextField().setColumns(columns);
        }
    }

    private SpinnerNumberModel numberModel() {
        return (SpinnerNumberModel) getModel();
    }
}
