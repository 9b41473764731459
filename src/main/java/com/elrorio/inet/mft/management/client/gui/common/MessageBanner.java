/*
 * White header strip with a single label that shows either a title alone or a title with a
 * description. The text is built with String.format from one of two format strings fixed at class
 * load, so each showMessage call replaces the whole label text. The convenience constructors build
 * the layout and then call the matching showMessage.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JLabel;

public class MessageBanner extends StandardPanel {
    private static final String singleFormat;
    private static final String pairFormat;

    /**
     * This is the only child component, and both showMessage overloads write to it.
     */
    private final JLabel messageLabel;

    public MessageBanner() {
        messageLabel = new JLabel();
        buildLayout();
    }

    public MessageBanner(String title, String description) {
        // Chaining to the no-argument constructor creates the label and the layout first, which
        // showMessage relies on.
        this();
        showMessage(title, description);
    }

    public MessageBanner(String title) {
        this();
        showMessage(title);
    }

    public void showMessage(String title, String description) {
        // The format receives the title as its first argument and the description as its second.
        messageLabel.setText(String.format(pairFormat, title, description));
    }

    public void showMessage(String title) {
        messageLabel.setText(String.format(singleFormat, title));
    }

    private void buildLayout() {
        // Left-aligned flow with 12-pixel horizontal and vertical gaps around the label.
        setLayout(new FlowLayout(FlowLayout.LEFT, 12, 12));
        add(messageLabel);

        setBackground(Color.WHITE);
        setBorder(new ButtomEtchedBorder());
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 41);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int xorKey;
            switch (i % 5) {
                case 0:
                    xorKey = 96;
                    break;
                case 1:
                    xorKey = 87;
                    break;
                case 2:
                    xorKey = 126;
                    break;
                case 3:
                    xorKey = 93;
                    break;
                default:
                    xorKey = 41;
            }
            chars[i] = (char) (chars[i] ^ xorKey);
        }
        return new String(chars).intern();
    }

    static {
        singleFormat = xorDecode(toXorChars(""));
        pairFormat = xorDecode(toXorChars(""));
    }
}
