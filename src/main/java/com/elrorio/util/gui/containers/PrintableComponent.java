package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JComponent;

/**
 * Prints a component scaled down to the page's width (never up), cut into as many pages as its height needs.
 */
public class PrintableComponent implements Printable {
    private final JComponent component;

    public PrintableComponent(JComponent component) {
        Assert.notNull(component);
        this.component = component;
    }

    public int print(Graphics graphics, PageFormat format, int pageIndex) {
        // Uses the preferred size while the component has no size yet. The width is at least 1 so
        // the scale division cannot divide by zero.
        int width = Math.max(1, component.getWidth() > 0 ? component.getWidth() : component.getPreferredSize().width);
        int height = component.getHeight() > 0 ? component.getHeight() : component.getPreferredSize().height;
        // For example, a component 600 wide on a 450-wide printable area gives a scale of 0.75. A
        // 648-high printable area then holds 864 component pixels per page, so a 2000-high
        // component prints on pages 0 to 2.
        double scale = Math.min(1.0, format.getImageableWidth() / width);
        double pageHeight = format.getImageableHeight() / scale;
        if (pageIndex * pageHeight >= height) {
            return NO_SUCH_PAGE;
        }
        // Works on a copy of the graphics so the transforms do not leak to the caller; the copy is
        // disposed even if printing throws.
        Graphics2D g = (Graphics2D) graphics.create();
        try {
            g.translate(format.getImageableX(), format.getImageableY());
            g.scale(scale, scale);
            // Shifts earlier pages out of view and clips to this page's slice.
            g.translate(0, -pageIndex * pageHeight);
            g.clipRect(0, (int) (pageIndex * pageHeight), width, (int) Math.ceil(pageHeight));
            // An unsized component is given its preferred size and laid out before printing.
            if (component.getWidth() <= 0) {
                component.setSize(width, height);
                component.doLayout();
            }
            component.printAll(g);
        } finally {
            g.dispose();
        }
        return PAGE_EXISTS;
    }
}
