/*
 * Draws a fixed-height header strip with a title label and a detail area made of a vertical
 * separator and a message label. The detail area stays hidden until setMessage receives a string
 * that StringTools.isValidString accepts. paintComponent paints the normal background first and
 * then draws thin horizontal lines along the top and bottom edges. The layout of the strip and of
 * its detail area comes from MigLayout constraint constants.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class SeparatorPanel extends JPanel {

    private final JLabel titleLabel = new JLabel();
    private final JPanel detailPanel = new JPanel();
    private final JLabel messageLabel = new JLabel();
    private static final String[] encodedStrings = {
            /*0*/ xorDecode(toXorChars("")),
            /*1*/ xorDecode(toXorChars("")),
            /*2*/ xorDecode(toXorChars("")),
            /*3*/ xorDecode(toXorChars("")),
            /*4*/ xorDecode(toXorChars("")),
    };

    public SeparatorPanel() {
        initialize();
    }

    /**
     * The text is stored even when the message fails the check and the detail area is hidden.
     */
    public void setMessage(String message) {
        messageLabel.setText(message);
        detailPanel.setVisible(StringTools.isValidString(message));
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    @Override
    public void paintComponent(Graphics graphics) {
        boolean stopEarly = ManagerErrorDialog.stopEarly;
        // The background is painted first, so the lines drawn afterwards stay visible on top of
        // it.
        super.paintComponent(graphics);

        int lineY = 0;

        graphics.setColor(new Color(156, 154, 140));
        graphics.drawLine(0, lineY, getWidth(), lineY);
        lineY += 1;

        graphics.setColor(new Color(196, 194, 183));
        graphics.drawLine(0, lineY, getWidth(), lineY);
        lineY += 1;

        graphics.setColor(new Color(218, 215, 201));
        graphics.drawLine(0, lineY, getWidth(), lineY);
        lineY += 1;

        graphics.setColor(new Color(233, 231, 217));
        graphics.drawLine(0, lineY, getWidth(), lineY);

        int bottomY = getHeight() - 3;

        graphics.setColor(new Color(233, 232, 218));
        graphics.drawLine(0, bottomY, getWidth(), bottomY);
        bottomY += 1;

        graphics.setColor(new Color(233, 231, 216));
        graphics.drawLine(0, bottomY, getWidth(), bottomY);

        // Jumps to the last pixel row instead of continuing from height-2.
        bottomY = getHeight() - 1;

        graphics.setColor(new Color(221, 221, 220));
        graphics.drawLine(0, bottomY, getWidth(), bottomY);

        if (stopEarly) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    private void initialize() {
        // initDetails runs first, so the detail panel is already filled and hidden when
        // layoutComponents adds it.
        initDetails();
        layoutComponents();
    }

    private void layoutComponents() {
        setLayout(new MigLayout(encodedStrings[3]));

        // The width is still 0 while the panel is being constructed, so the preferred size here is
        // 0 by 23 pixels.
        setPreferredSize(new Dimension(getWidth(), 23));

        add(titleLabel, encodedStrings[4]);
        add(detailPanel, encodedStrings[2]);
    }

    private void initDetails() {
        detailPanel.setLayout(new MigLayout(encodedStrings[1]));
        // Not opaque, so the strip's own background and painted lines show through behind the
        // separator and the message.
        detailPanel.setOpaque(false);
        // Hidden until setMessage receives an accepted message.
        detailPanel.setVisible(false);
        detailPanel.add(new JSeparator(SwingConstants.VERTICAL), encodedStrings[0]);
        detailPanel.add(messageLabel);
    }

    // Decodes the obfuscated string constants.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();

        // Only a one-character value changes here.
        if (chars.length == 1) {
            chars[0] ^= 87;
        }

        return chars;
    }

    private static String xorDecode(char[] encoded) {
        char[] decoded = encoded;

        for (int i = 0, encodedLength = encoded.length; i < encodedLength; i++) {
            char c = decoded[i];
            // The key is chosen by index modulo 5, so index 6 uses the case-1 key.
            switch (i % 5) {
                case 0:
                    c ^= (char) 116;
                    break;
                case 1:
                    c ^= (char) 98;
                    break;
                case 2:
                    c ^= (char) 0x0B; // 11
                    break;
                case 3:
                    c ^= (char) 0x13; // 19
                    break;
                default:
                    c ^= (char) 87;
            }

            decoded[i] = c;
        }

        return new String(decoded).intern();
    }
}
