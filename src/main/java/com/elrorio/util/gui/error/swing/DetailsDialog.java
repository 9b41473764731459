package com.elrorio.util.gui.error.swing;

import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * The modal dialog of an error message, whose details are shown or hidden on demand.
 */
abstract class DetailsDialog {
    protected final JDialog dialog;
    protected final JLabel messageLabel = new JLabel(UIManager.getIcon("OptionPane.errorIcon"));
    protected final JTextArea detailsArea = new JTextArea();
    protected final JButton closeButton = new JButton();
    protected final JButton detailsButton = new JButton();
    private final JScrollPane detailsPane = new JScrollPane(detailsArea);
    private boolean detailsVisible;

    /**
     * DO_NOTHING_ON_CLOSE routes the window's close box through closed(), like the close button.
     */
    DetailsDialog(Component parent) {
        dialog = UITools.createDialog(parent);
        dialog.setModal(true);
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                closed();
            }
        });
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                closed();
            }
        });
        detailsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                setDetailsVisible(!detailsVisible);
            }
        });
        detailsArea.setEditable(false);
        // 450 by 200 is the details pane's preferred size; pack uses it whenever details are
        // shown.
        detailsPane.setPreferredSize(new Dimension(450, 200));
        JPanel messagePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        messagePanel.add(messageLabel);
        messagePanel.setBorder(UITools.createDataBorder());
        JPanel buttons = UITools.createButtonsPanel(new JButton[]{closeButton, detailsButton}, FlowLayout.RIGHT);
        buttons.setBorder(UITools.createRecommendedBorder());
        // Below the message come the buttons, then the details, so hiding the details shrinks only
        // the bottom.
        JPanel south = new JPanel(new BorderLayout());
        south.add(buttons, BorderLayout.NORTH);
        detailsPane.setBorder(UITools.createButtonsBorder());
        south.add(detailsPane, BorderLayout.CENTER);
        JPanel content = new JPanel(new BorderLayout());
        content.add(messagePanel, BorderLayout.CENTER);
        content.add(south, BorderLayout.SOUTH);
        dialog.setContentPane(content);
    }

    /**
     * Shows or hides the details, and names the details button after what it will do next.
     */
    public void setDetailsVisible(boolean visible) {
        detailsVisible = visible;
        detailsPane.setVisible(visible);
        detailsButton.setText(visible ? getHideDetailsText() : getShowDetailsText());
        // Repacks so the dialog grows or shrinks with the details pane.
        dialog.pack();
    }

    /**
     * Shows the dialog with its details hidden, grown to fit its content where it is smaller.
     */
    void showDialog() {
        // Scrolls the details back to their first line for each showing.
        detailsArea.setCaretPosition(0);
        if (detailsVisible) {
            setDetailsVisible(false);
        }
        // The size only grows: current 500x150 with preferred 400x180 gives 500x180.
        Dimension size = dialog.getSize();
        Dimension preferred = dialog.getPreferredSize();
        dialog.setSize(Math.max(size.width, preferred.width), Math.max(size.height, preferred.height));
        dialog.setLocationRelativeTo(dialog.getParent());
        // Modal, so this blocks until hideDialog runs.
        dialog.setVisible(true);
    }

    void hideDialog() {
        dialog.setVisible(false);
        // Releases the window's native resources; the dialog can still be shown again.
        dialog.dispose();
    }

    /**
     * Called when the user closes the dialog.
     */
    abstract void closed();

    protected abstract String getShowDetailsText();

    protected abstract String getHideDetailsText();
}
