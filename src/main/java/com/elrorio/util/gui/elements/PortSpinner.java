package com.elrorio.util.gui.elements;

/**
 * A spinner of TCP/UDP port numbers, 1 to 65535 unless other bounds are given.
 */
public class PortSpinner extends IntegerSpinner {
    /**
     * Step 1; a given value outside the bounds is clamped by IntegerSpinner.
     */
    public PortSpinner() {
        this(1L, 65535L);
    }

    public PortSpinner(long value) {
        this(1L, 65535L, value);
    }

    public PortSpinner(long min, long max) {
        this(min, max, min);
    }

    public PortSpinner(long min, long max, long value) {
        super(min, max, 1L, value);
    }
}
