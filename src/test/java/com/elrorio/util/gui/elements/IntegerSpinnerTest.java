package com.elrorio.util.gui.elements;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IntegerSpinnerTest {
    @Test
    public void keepsItsValueWithinItsBounds() {
        // The arguments act as minimum, maximum, step and initial value; 500 is held at the
        // maximum of 100.
        IntegerSpinner spinner = new IntegerSpinner(1L, 100L, 1L, 500L);
        assertEquals(100L, spinner.getLongValue());
        spinner.setLongValue(-5L);
        assertEquals(1L, spinner.getLongValue());
        // An Integer is accepted, comes back as a Long and is clamped like the long setter.
        spinner.setValue(Integer.valueOf(1000));
        assertEquals(Long.valueOf(100L), spinner.getValue());
        spinner.setIntValue(42);
        assertEquals(42, spinner.getIntValue());
    }

    @Test
    public void loweringTheUpperBoundLowersTheValue() {
        IntegerSpinner spinner = new IntegerSpinner(0L, 50L, 1L, 40L);
        spinner.setMaxValue(30);
        assertEquals(30L, spinner.getLongValue());
        spinner.setLongValue(45L);
        assertEquals(30L, spinner.getLongValue());
        // Raising the bound again leaves the value at 30; it does not restore 45.
        spinner.setMaxValue(60);
        assertEquals(30L, spinner.getLongValue());
    }

    @Test
    public void spinsInStepsUpToTheBound() {
        IntegerSpinner spinner = new IntegerSpinner(64L, 1024L, 64L);
        assertEquals(Long.valueOf(128L), spinner.getNextValue());
        spinner.setLongValue(1024L);
        // At the maximum there is no next value; null is returned.
        assertEquals(null, spinner.getNextValue());
    }
}
