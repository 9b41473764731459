package com.elrorio.util.gui.elements;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * A label in bold, that marks a field the user must fill.
 */
public class MarkedLabel extends JLabel {
    public MarkedLabel() {
        mark();
    }

    public MarkedLabel(String text) {
        super(text);
        mark();
    }

    /**
     * A look-and-feel change resets the font, so the bold style is applied again.
     */
    @Override
    public void updateUI() {
        super.updateUI();
        mark();
    }

    /**
     * The font can be null before the look and feel sets one; in that case nothing is changed.
     */
    private void mark() {
        Font font = getFont();
        if (font != null) {
            setFont(font.deriveFont(Font.BOLD));
        }
    }
}
