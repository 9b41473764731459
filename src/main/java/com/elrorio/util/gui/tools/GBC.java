package com.elrorio.util.gui.tools;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Grid bag constraints with chained setters.
 */
public class GBC extends GridBagConstraints {
    /**
     * Each setter returns this so the constraints can be built in one expression, e.g. new
     * GBC().setGridX(0).setGridY(1).setWeightX(1).
     */
    public GBC setGridX(int value) {
        gridx = value;
        return this;
    }

    public GBC setGridY(int value) {
        gridy = value;
        return this;
    }

    public GBC setGridWidth(int value) {
        gridwidth = value;
        return this;
    }

    public GBC setAnchor(int value) {
        anchor = value;
        return this;
    }

    public GBC setFill(int value) {
        fill = value;
        return this;
    }

    /**
     * The given Insets object is stored as is, so changing it afterwards changes these constraints
     * too.
     */
    public GBC setInsets(Insets value) {
        insets = value;
        return this;
    }

    public GBC setInsets(int top, int left, int bottom, int right) {
        return setInsets(new Insets(top, left, bottom, right));
    }

    public GBC setWeightX(double value) {
        weightx = value;
        return this;
    }

    public GBC setWeightY(double value) {
        weighty = value;
        return this;
    }
}
