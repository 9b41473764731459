package com.elrorio.util.gui.containers;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;

import javax.swing.JPanel;

import org.junit.Test;

public class PrintableComponentTest {
    @Test
    public void cutsAComponentScaledToThePageWidthIntoPages() {
        JPanel panel = new JPanel();
        panel.setSize(400, 1000);
        Paper paper = new Paper();
        paper.setSize(200, 300);
        paper.setImageableArea(0, 0, 200, 300);
        PageFormat format = new PageFormat();
        format.setPaper(paper);
        // Page indexes start at zero: index 1 is the second of the two pages and index 2 the first
        // past the end.
        PrintableComponent printable = new PrintableComponent(panel);
        BufferedImage image = new BufferedImage(200, 300, BufferedImage.TYPE_INT_RGB);
        // scaled by one half the component is 500 high: two pages of 300
        assertEquals(Printable.PAGE_EXISTS, printable.print(image.createGraphics(), format, 1));
        assertEquals(Printable.NO_SUCH_PAGE, printable.print(image.createGraphics(), format, 2));
    }
}
