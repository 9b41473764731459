package com.elrorio.util.gui.containers;

import com.elrorio.util.gui.tools.GBC;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A panel that lays out its components line by line on a grid; with fill on, the last component of a line
 * takes the line's free width.
 */
public class GridBagPanel extends JPanel {
    private int line;
    private boolean useFill = true;

    public GridBagPanel() {
        super(new GridBagLayout());
    }

    public void setUseFill(boolean useFill) {
        this.useFill = useFill;
    }

    /**
     * Each call fills the next row. Every row but the first gets 6 pixels above it, and every
     * column but the first gets 12 pixels to its left. A lone component always fills horizontally,
     * but it takes spare width (weight 1) only when fill is on. With three components and fill on,
     * columns 0 and 1 keep their natural size and column 2 takes the rest.
     */
    public GridBagPanel addLine(JComponent... components) {
        for (int column = 0; column < components.length; column++) {
            boolean last = column == components.length - 1;
            boolean fill = last && useFill;
            add(components[column], new GBC().setGridX(column).setGridY(line).
                    setAnchor(GridBagConstraints.WEST).
                    setInsets(line == 0 ? 0 : 6, column == 0 ? 0 : 12, 0, 0).
                    setFill(fill || components.length == 1 ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE).
                    setWeightX(fill ? 1.0 : 0.0));
        }
        line++;
        return this;
    }
}
