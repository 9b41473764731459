package com.elrorio.util.gui.tools;

import java.awt.Component;

/**
 * Implemented by components that show their own popup menu when asked.
 */
public interface PopupMenuOwner {
    void showMenu(Component invoker, int x, int y);
}
