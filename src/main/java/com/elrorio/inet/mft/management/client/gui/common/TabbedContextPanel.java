/*
 * Base panel holding a JTabbedPane that fills the panel through BorderLayout. Subclasses add their
 * tabs to the protected tabs field, and wrapInScrollPane gives them a bordered, scrolling wrapper
 * for tab content.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public abstract class TabbedContextPanel extends ContextPanel {

    protected final JTabbedPane tabs;

    protected TabbedContextPanel(EventContext context) {
        super(context);

        tabs = new JTabbedPane();

        setLayout(new BorderLayout());
        // The constraint string is static and set when the class loads, before any instance
        // exists, so it is already assigned when this constructor reads it.
        add(tabs, strings);
    }

    /**
     * Puts the component in a scroll pane inside a BorderLayout panel with the recommended border
     * and returns that outer panel, ready to be added as a tab.
     */
    protected JComponent wrapInScrollPane(JComponent c) {
        JPanel scrollPanel = new JPanel(new BorderLayout());
        scrollPanel.add(new JScrollPane(c));
        scrollPanel.setBorder(UITools.createRecommendedBorder());

        return scrollPanel;
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 105);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int xorKey;
            switch (i % 5) {
                case 0:
                    xorKey = 5;
                    break;
                case 1:
                    xorKey = 96;
                    break;
                case 2:
                    xorKey = 76;
                    break;
                case 3:
                    xorKey = 122;
                    break;
                default:
                    xorKey = 105;
            }
            chars[i] = (char) (chars[i] ^ xorKey);
        }
        return new String(chars).intern();
    }

    private static final String strings = xorDecode(toXorChars(""));
	public static int flag;
}
