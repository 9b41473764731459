package com.elrorio.util.gui.clipboard;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Used to connect a {@link JTextComponent} with a {@link ClipboardMenu} and thus Clipboard operations.
 */
public class ClipboardMenuController extends MouseAdapter
    implements ClipboardOwner, ClipboardMenu.Listener {

    private final Clipboard clipboard;
    private final ClipboardMenu menu;

    private JTextComponent field;
    private String selectedText;

    /**
     * Creates an instance of this class with the specified clipboard and menu.
     *
     * @param clipboard the clipboard that holds the clipboard operation data.
     * @param menu the popup menu of the Copy, Cut, and Paste operations.
     */
    public ClipboardMenuController(Clipboard clipboard, ClipboardMenu menu) {
        boolean toggle = pasteToggle;
        Assert.notNull(clipboard);
        this.clipboard = clipboard;
        Assert.notNull(menu);
        this.menu = menu;
        if (AbstractEvent.flipped) {
            pasteToggle = !toggle;
        }
    }

    /**
     * Binds the specified text component to this controller, enabling Clipboard operations.
     *
     * @param component the text component (i.e. subclass of {@link JTextComponent}).
     */
    public void bind(JTextComponent component) {
        component.addMouseListener(this);
    }

    /**
     * Shows this controller's clipboard menu.
     *
     * @param event the mouse event that caused this menu to be shown.
     */
    @Override
    public void mouseClicked(MouseEvent event) {
        if (acceptable(event)) {
            field = (JTextComponent)event.getSource();
            selectedText = field.getSelectedText();
            setupMenu();
            menu.show(this, field, event.getX(), event.getY());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void lostOwnership(Clipboard clipboard, Transferable transferable) {}

    /**
     * {@inheritDoc}
     */
    public void onCopy(ClipboardMenu menu) {
        menu.hide();
        clipboard.setContents(new StringSelection(selectedText), this);
    }

    /**
     * {@inheritDoc}
     */
    public void onCut(ClipboardMenu menu) {
        onCopy(menu);
        removeSelectedText();
    }

    public static boolean pasteToggle;

    /**
     * {@inheritDoc}
     */
    public void onPaste(ClipboardMenu menu) {
        boolean toggle = pasteToggle;
        menu.hide();
        String clipboardContents = getClipboardContents();
        if (selectedText != null) {
            replaceSelection(clipboardContents);
            if (!toggle) {
                return;
            }
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        insert(clipboardContents);
    }

    /**
     * Indicates whether the specified mouse event may be used to and should show the clipboard menu. Note that this
     * method accepts only {@link MouseEvent}-s dispatched by subclasses of {@link JTextComponent}-s.
     *
     * @param event the mouse click event.
     * @return <code>true</code> if the clipboard menu should be shown; <code>false</code> otherwise.
     */
    private boolean acceptable(MouseEvent event) {
        return SwingUtilities.isRightMouseButton(event)
            && event.getSource() instanceof JTextComponent;
    }

    /**
     * Ensures that only available Clipboard operation menu options are accessible.
     */
    private void setupMenu() {
        menu.setCopyEnabled(selectedText != null);
        menu.setCutEnabled(selectedText != null && field.isEnabled() && field.isEditable());
        menu.setPasteEnabled(StringTools.isValidString(getClipboardContents()) && field.isEnabled() && field.isEditable());
    }

    /**
     * @param transferable the clipboard contents.
     * @return <code>true</code> if the clipboard contents are of type <code>String</code>.
     */
    private boolean acceptable(Transferable transferable) {
        return transferable != null
            && transferable.isDataFlavorSupported(DataFlavor.stringFlavor);
    }

    /**
     * @return the String representation of the current clipboard contents or <code>null</code> if no suitable object is
     * available.
     */
    private String getClipboardContents() {
        Transferable transferable = clipboard.getContents(this);
        if (!acceptable(transferable)) {
            return null;
        }

        try {
            return (String)transferable.getTransferData(DataFlavor.stringFlavor);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Replaces the current text field selection with the String representation of the specified clipboard contents.
     *
     * @param clipboardData the clipboard contents.
     */
    private void replaceSelection(String clipboardData) {
        try {
            int selectionStart = field.getSelectionStart();
            removeSelectedText();
            field.getDocument().insertString(selectionStart, clipboardData, null);
        } catch (BadLocationException e) {}
    }

    /**
     * Removes the text field selection.
     */
    private void removeSelectedText() {
        try {
            field.getDocument().remove(field.getSelectionStart(), selectedText.length());
        } catch (BadLocationException e) {}
    }

    /**
     * Inserts the String representation of the specified clipboard data.
     *
     * @param clipboardData the clipboard contents.
     */
    private void insert(String clipboardData) {
        try {
            int caretPosition = field.getCaretPosition();
            field.getDocument().insertString(caretPosition, clipboardData, null);
        } catch (BadLocationException e) {}
    }
}
