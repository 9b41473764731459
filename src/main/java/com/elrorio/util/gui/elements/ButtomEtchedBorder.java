package com.elrorio.util.gui.elements;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.EtchedBorder;

/**
 * An etched line along the bottom edge of a component only.
 */
public class ButtomEtchedBorder extends EtchedBorder {
    /**
     * Draws a shadow line over a highlight line; for a height of 20 at y 0 they fall on rows 18
     * and 19.
     */
    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        int bottom = y + height - 2;
        g.setColor(getShadowColor(c));
        g.drawLine(x, bottom, x + width - 1, bottom);
        g.setColor(getHighlightColor(c));
        g.drawLine(x, bottom + 1, x + width - 1, bottom + 1);
    }

    /**
     * The two bottom pixels match the two lines drawn, so the content never overlaps them.
     */
    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.set(0, 0, 2, 0);
        return insets;
    }
}
