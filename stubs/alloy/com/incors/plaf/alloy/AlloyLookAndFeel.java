/*
 * Stand-in (stubs/alloy): the Alloy look and feel is served by no registry. This one is the JDK's Metal
 * look and feel under Alloy's name, with the members the project calls: a property store and the theme.
 */
package com.incors.plaf.alloy;

import java.awt.Window;
import java.util.Properties;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class AlloyLookAndFeel extends MetalLookAndFeel {
    private static final Properties properties = new Properties();

    public static void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    /**
     * Makes the theme current; with updateUI, reinstalls this look and feel and updates every window.
     */
    public void setTheme(AlloyTheme theme, boolean updateUI) throws UnsupportedLookAndFeelException {
        setCurrentTheme(theme);
        if (updateUI) {
            UIManager.setLookAndFeel(this);
            for (Window window : Window.getWindows()) {
                SwingUtilities.updateComponentTreeUI(window);
            }
        }
    }
}
