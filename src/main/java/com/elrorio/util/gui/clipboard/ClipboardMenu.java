package com.elrorio.util.gui.clipboard;

import java.awt.Component;

/**
 * Simple interface useful for implementing custom clipboard menus to be used with the {@link ClipboardMenuController} class.
 * Note that the onCopy, onCut, and onPaste methods should call the hide method of the menu to ensure that it is closed
 * and the clipboard operation is carried out in one operation.
 */
public interface ClipboardMenu {

    /**
     * Shows this clipboard menu at the specified coordinates, or "shows" the menu if it is a no-op.
     *
     * @param listener the listener/controller that is notified when a Copy, Cut, or Paste command is selected from the menu.
     * @param component the component that the menu will be shown next to.
     * @param x the x coordinate.
     * @param y the y coordinate.
     */
    public void show(Listener listener, Component component, int x, int y);

    /**
     * Hides this clipboard menu, or does nothing if it is a no-op.
     */
    public void hide();

    /**
     * Sets the Copy clipboard menu option "enabled" indicator.
     *
     * @param value whether the Copy menu option is enabled.
     */
    public void setCopyEnabled(boolean value);

    /**
     * Sets the Cut clipboard menu option "enabled" indicator.
     *
     * @param value whether the Cut menu option is enabled.
     */
    public void setCutEnabled(boolean value);

    /**
     * Sets the Paste clipboard menu option "enabled" indicator.
     *
     * @param value whether the Paste menu option is enabled.
     */
    public void setPasteEnabled(boolean value);

    /**
     * Interface defining a clipboard menu item listener.
     */
    public static interface Listener {

        /**
         * Called when the Copy command is selected from the menu.
         *
         * @param menu the clipboard menu.
         */
        public void onCopy(ClipboardMenu menu);

        /**
         * Called when the Cut command is selected from the menu.
         *
         * @param menu the clipboard menu.
         */
        public void onCut(ClipboardMenu menu);

        /**
         * Called when the Paste command is selected from the menu.
         *
         * @param menu the clipboard menu.
         */
        public void onPaste(ClipboardMenu menu);
    }
}
