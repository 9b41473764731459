package com.elrorio.util.gui.tools;

import javax.swing.JComponent;

/**
 * Keeps components disabled while a button is selected, and enabled otherwise while the button is enabled.
 */
public class DisablingController extends EnablingController {
    public DisablingController(JComponent button, JComponent... components) {
        super(button, components);
    }

    /**
     * This inverts the base rule: a selected button now disables the components instead of
     * enabling them.
     */
    @Override
    protected boolean isEnabling(boolean selected) {
        return !selected;
    }
}
