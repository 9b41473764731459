/*
 * Implements ExceptionView as a modal, non-resizable Swing dialog. It shows an icon with a
 * message, a button bar with close and details buttons, and a collapsible read-only text area for
 * a longer description. The constructor builds and wires every component once. setVisible then
 * fills in the text, collapses the details and shows the modal dialog. Button clicks and
 * window-close requests go to the Listener passed to setVisible, which calls back into
 * setUnvisible, showDetails or hideDetails. All visible texts come from a Resources bundle, looked
 * up through keys held in the static dialogStrings table.
 */
package com.elrorio.util.gui.windows.exception;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class ExceptionDialog implements ExceptionView {
    private final Resources resources;
    private final JLabel messageLabel;
    private final JTextArea detailsArea;
    private final JScrollPane detailsPane;
    private final JButton closeButton;
    private final JButton detailsButton;
    private final JPanel detailsPanel;
    private final JPanel southPanel;
    private final JDialog dialog;
    /**
     * True while the details panel is expanded. Only showDetails and hideDetails change it, and
     * detailsVisible() reports it to the listener.
     */
    private boolean detailsVisible;
    /**
     * Replaced on each setVisible call. The close, details and window-closing handlers dereference
     * it, so they depend on setVisible having run first.
     */
    private Listener listener;
    /**
     * Lookup strings decoded once at class initialisation through toXorChars and decodeString.
     * Code refers to them only by index: the bundle name, the icon path, BorderLayout and
     * MigLayout constraints, keystroke action keys and resource keys.
     */
    private static final String[] dialogStrings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};

    /**
     * Assigns every final component field before calling initComponents, because initComponents
     * and its helpers read all of them to build the layout.
     */
    public ExceptionDialog(Icon icon, Component component) {
        int toggle = ExceptionPresenter.detailsToggle;
        this.resources = new Resources(dialogStrings[16]);
        this.messageLabel = new JLabel(icon);
        this.detailsArea = new JTextArea();
        this.detailsPane = new JScrollPane(this.detailsArea);
        this.closeButton = new JButton();
        this.detailsButton = new JButton();
        this.detailsPanel = new JPanel();
        this.southPanel = new JPanel();
        // The dialog comes from UITools based on the given component. It must exist before
        // initComponents, which installs the content pane and listeners on it.
        this.dialog = UITools.createDialog(component);
        initComponents();
        if (toggle != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    public ExceptionDialog(Component component) {
        // Loads the default icon from a class-path resource located relative to this class, with
        // an empty icon description.
        this(new ImageIcon(ExceptionDialog.class.getResource(dialogStrings[3]), ""), component);
    }

    @Override
    public void setVisible(Listener listener, String message, String description) {
        // The listener must be non-null, because the close and details handlers call it without
        // checking.
        Assert.notNull(listener);
        this.listener = listener;
        this.messageLabel.setText(message);
        this.detailsArea.setCaretPosition(0);
        this.detailsArea.setText(description);
        hideDetails();
        this.dialog.setVisible(true);
    }

    @Override
    public void setUnvisible() {
        // Hiding a modal dialog ends the blocking setVisible call in setVisible(Listener, ...);
        // dispose then releases the dialog's native window resources.
        this.dialog.setVisible(false);
        this.dialog.dispose();
    }

    @Override
    public boolean detailsVisible() {
        return this.detailsVisible;
    }

    @Override
    public void showDetails() {
        int toggle = ExceptionPresenter.detailsToggle;
        // Width is the dialog's current width minus 30 pixels, but at least 400; height is fixed
        // at 200. For example, a 500-pixel-wide dialog gives 470x200, and a 350-pixel-wide one
        // gives 400x200.
        this.detailsPane.setPreferredSize(new Dimension(Math.max(this.dialog.getSize().width - 30, 400), 200));
        this.detailsPanel.setVisible(true);
        // The expanded-state label uses resource key 15, and hideDetails uses key 17. The button
        // widths are then equalised again because the label length changes.
        this.detailsButton.setText(this.resources.getString(dialogStrings[15]));
        UITools.makeSameWidth(this.closeButton, this.detailsButton);
        this.detailsVisible = true;
        // pack must follow the visibility change so the dialog resizes around the shown panel.
        // Recentring after pack keeps the resized dialog over its parent.
        this.dialog.pack();
        this.dialog.setLocationRelativeTo(this.dialog.getParent());
        if (AbstractEvent.flipped) {
            toggle++;
            ExceptionPresenter.detailsToggle = toggle;
        }
    }

    @Override
    public void hideDetails() {
        // Mirrors showDetails: hides the panel, restores the collapsed label, equalises the button
        // widths, repacks so the dialog shrinks, then recentres it.
        this.detailsPanel.setVisible(false);
        this.detailsButton.setText(this.resources.getString(dialogStrings[17]));
        UITools.makeSameWidth(this.closeButton, this.detailsButton);
        this.detailsVisible = false;
        this.dialog.pack();
        this.dialog.setLocationRelativeTo(this.dialog.getParent());
    }

    /**
     * A window-close request is handled exactly like the Close button, so the listener decides
     * what happens. This works because initComponents sets DO_NOTHING_ON_CLOSE.
     */
    private void windowClosing() {
        closeButtonActionPerformed();
    }

    private void closeButtonActionPerformed() {
        this.listener.onClose(this);
    }

    private void detailsButtonActionPerformed() {
        this.listener.onDetails(this);
    }

    /**
     * Order matters here. The content pane must be installed before setupStrokes reads
     * getContentPane. decorateDialog calls setUndecorated, which Swing allows only while the
     * dialog is not yet displayable.
     */
    private void initComponents() {
        this.dialog.setContentPane(createContentPane());
        // Stops the window manager's close button from hiding the dialog on its own; the
        // WindowAdapter below forwards the request to the listener instead.
        this.dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        this.dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                ExceptionDialog.this.windowClosing();
            }
        });
        this.dialog.setModal(true);
        this.dialog.setResizable(false);
        decorateDialog();
        setupStrokes();
        initComponentsI18n();
    }

    private JComponent createContentPane() {
        // BorderLayout with no gaps. The message panel and the south panel are placed using region
        // constraints taken from the string table.
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.add(createDataPanel(), dialogStrings[1]);
        initSouthPanel();
        contentPane.add(this.southPanel, dialogStrings[0]);
        return contentPane;
    }

    private JPanel createDataPanel() {
        // Left-aligned FlowLayout with no gaps, holding only the icon-and-message label inside a
        // border from UITools.
        JPanel dataPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        dataPanel.add(this.messageLabel);
        dataPanel.setBorder(UITools.createDataBorder());
        return dataPanel;
    }

    private void initSouthPanel() {
        // Stacks the button bar, the details panel and a zero-height spacer. The spacer's
        // 430-pixel minimum and preferred width holds the packed dialog at least that wide, even
        // with the details hidden.
        this.southPanel.setLayout(new BorderLayout(0, 0));
        this.southPanel.add(createButtonBar(), dialogStrings[1]);
        initDetailsPanel();
        this.southPanel.add(this.detailsPanel, dialogStrings[0]);
        Container spacer = new Container();
        spacer.setMinimumSize(new Dimension(430, 0));
        spacer.setPreferredSize(new Dimension(430, 0));
        this.southPanel.add(spacer, dialogStrings[2]);
    }

    private JPanel createButtonBar() {
        // The MigLayout layout and column constraints come from the string table, with empty row
        // constraints. Each button's listener only forwards to a private handler, which in turn
        // calls the listener.
        JPanel buttonBar = new JPanel(new MigLayout(dialogStrings[11], dialogStrings[10], ""));
        this.closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ExceptionDialog.this.closeButtonActionPerformed();
            }
        });
        buttonBar.add(this.closeButton, dialogStrings[9]);
        this.detailsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ExceptionDialog.this.detailsButtonActionPerformed();
            }
        });
        buttonBar.add(this.detailsButton, dialogStrings[12]);
        buttonBar.setBorder(UITools.createRecommendedBorder());
        return buttonBar;
    }

    public void initDetailsPanel() {
        // The details area is read-only. It sits inside detailsPane, which showDetails resizes
        // before every expansion.
        this.detailsPanel.setLayout(new MigLayout(dialogStrings[11], dialogStrings[13], ""));
        this.detailsArea.setEditable(false);
        this.detailsPanel.add(this.detailsPane, dialogStrings[14]);
        this.detailsPanel.setBorder(UITools.createButtonsBorder());
    }

    private void setupStrokes() {
        // Binds Enter and Escape on the content pane, under action keys from the table, to the
        // actions of the details and close buttons. It must run after the content pane is
        // installed.
        UITools.setupStroke((JComponent) this.dialog.getContentPane(), KeyEvent.VK_ENTER, dialogStrings[5], this.detailsButton.getAction());
        UITools.setupStroke((JComponent) this.dialog.getContentPane(), KeyEvent.VK_ESCAPE, dialogStrings[4], this.closeButton.getAction());
    }

    private void initComponentsI18n() {
        // The title and the close button's text and mnemonic are set once here. The details button
        // text is set by hideDetails and showDetails instead, because it changes with the state.
        this.dialog.setTitle(this.resources.getString(dialogStrings[6]));
        this.closeButton.setText(this.resources.getString(dialogStrings[7]));
        this.closeButton.setMnemonic(this.resources.getChar(dialogStrings[8]));
    }

    private void decorateDialog() {
        // Acts only when default look-and-feel window decoration is enabled and the current look
        // and feel supports it. In that case the native frame is removed and the root pane draws
        // error-dialog decorations; otherwise the native frame stays.
        if (!JDialog.isDefaultLookAndFeelDecorated()) {
            return;
        }
        boolean decorated = UIManager.getLookAndFeel().getSupportsWindowDecorations();
        if (decorated) {
            this.dialog.setUndecorated(true);
            SwingUtilities.getRootPane(this.dialog).setWindowDecorationStyle(JRootPane.ERROR_DIALOG);
        }
    }

    private static char[] toXorChars(String string) {
        // toCharArray returns a new array, so decodeString can change it in place. A one-character
        // string also has its character XORed with the same key decodeString uses at index 4;
        // longer strings pass through unchanged.
        char[] temp = string.toCharArray();
        if (temp.length == 1) {
            temp[0] = (char) (temp[0] ^ 25);
        }
        return temp;
    }

    private static String decodeString(char[] chars) {
        int xorKey;
        int length = chars.length;
        char[] xorChars = chars;
        // XORs each character in place with a key that cycles through five values by index mod 5,
        // so index 5 uses the same key as index 0. The result is interned so equal decoded strings
        // share one instance.
        for (int xorIndex = 0; length > xorIndex; xorIndex++) {
            switch (xorIndex % 5) {
                case 0:
                    xorKey = 15;
                    break;
                case 1:
                    xorKey = 104;
                    break;
                case 2:
                    xorKey = 48;
                    break;
                case 3:
                    xorKey = 67;
                    break;
                default:
                    xorKey = 25;
                    break;
            }
            xorChars[xorIndex] = (char) (xorChars[xorIndex] ^ xorKey);
        }
        return new String(xorChars).intern();
    }
}
