/*
 * Modal Swing dialog implementing LocaleView: a combo box of locales with submit and cancel
 * buttons, both forwarded to the listener passed to show. Closing the window counts as cancel, and
 * the texts come from a resource bundle. As the dialog is modal, show blocks until hide disposes
 * it.
 */
package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.LocaleCellRenderer;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class LocaleDialog implements LocaleView {

    /**
     * Fixed size applied in init; the dialog does not size itself to its content.
     */
    private static final Dimension SIZE = new Dimension(300, 200);

    private final Resources resources;
    private final JDialog dialog;
    private final JLabel panelDescriptionLabel;
    private final JLabel localesLabel;
    private final JComboBox localesBox;
    private final JButton submitButton;
    private final JButton cancelButton;

    /**
     * Set in show; button callbacks before that would hit a null listener.
     */
    private LocaleView.Listener listener;

    public LocaleDialog() {
        resources = new Resources(strings[9]);
        dialog = UITools.createDialog(Registry.getFrame());
        panelDescriptionLabel = new JLabel();
        localesLabel = new JLabel();
        localesBox = new JComboBox();
        submitButton = new JButton();
        cancelButton = new JButton();
        // init runs last because it wires components created above.
        init();
    }

    public void show(Listener l) {
        // The listener is set before setVisible because a modal dialog blocks there and the user
        // can act at once.
        this.listener = l;
        dialog.setVisible(true);
    }

    public void hide() {
        dialog.dispose();
    }

    public Locale getLocale() {
        // Null when the box is empty or nothing is selected.
        return (Locale) localesBox.getSelectedItem();
    }

    public void setLocale(Locale locale) {
        localesBox.setSelectedItem(locale);
    }

    public void setLocales(Locale[] availableLocales) {
        boolean enabled = HttpConfigurationPanel.enabled;
        // Old items are removed first so the box holds only the new list.
        localesBox.removeAllItems();
        for(Locale locale : availableLocales) {
            localesBox.addItem(locale);
            if (enabled) {
                break;
            }
        }
    }

    private void init() {
        dialog.setContentPane(createContentPane());
        // The window stays open on close; the listener below turns the close into a cancel so the
        // listener decides.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                LocaleDialog.this.windowClosing();
            }
        });
        // Modality is set before the dialog is first shown, which makes show block.
        dialog.setModal(true);
        dialog.setSize(SIZE);
        // Centred after setSize so the final size is used.
        dialog.setLocationRelativeTo(dialog.getParent());
        // Keys are bound on the content pane, so this runs after setContentPane.
        setupStrokes();
        initComponentsI18n();
    }

    private JComponent createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        // The three panels sit in BorderLayout regions named by the constraint strings.
        contentPane.add(createDescriptionPanel(), strings[16]);
        contentPane.add(createDataPanel(), strings[18]);
        contentPane.add(createButtonBar(), strings[17]);
        return contentPane;
    }

    private JPanel createDescriptionPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(panelDescriptionLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createDataPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[12], strings[15], strings[13]));
        panel.add(localesLabel);
        // The box holds Locale objects, so a locale-aware renderer shows them.
        localesBox.setRenderer(new LocaleCellRenderer());
        panel.add(localesBox, strings[14]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private void windowClosing() {
        cancelButtonActionPerformed();
    }

    private JPanel createButtonBar() {
        JPanel buttonBar = new JPanel(new MigLayout(strings[12], strings[11], ""));
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                submitButtonActionPerformed();
            }
        });
        buttonBar.add(submitButton, strings[10]);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButtonActionPerformed();
            }
        });
        buttonBar.add(cancelButton);
        buttonBar.setBorder(UITools.createRecommendedBorder());
        return buttonBar;
    }

    private void submitButtonActionPerformed() {
        // Whether the dialog closes is left to the listener.
        listener.onSubmit(this);
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    private void setupStrokes() {
        // Enter maps to the submit button's action and Escape to the cancel button's, bound on the
        // whole content pane.
        UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ENTER, strings[1], submitButton.getAction());
        UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[0], cancelButton.getAction());
    }

    private void initComponentsI18n() {
        dialog.setTitle(resources.getString(strings[8]));
        panelDescriptionLabel.setText(resources.getString(strings[5]));
        localesLabel.setText(resources.getString(strings[7]));
        submitButton.setText(resources.getString(strings[6]));
        submitButton.setMnemonic(resources.getChar(strings[4]));
        cancelButton.setText(resources.getString(strings[2]));
        cancelButton.setMnemonic(resources.getChar(strings[3]));
        // Runs after the texts are set so both buttons size to the wider label.
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    private static final String[] strings = {fromXoredChars(toXoredChars("")), fromXoredChars(toXoredChars("")), fromXoredChars(toXoredChars("")),
            fromXoredChars(toXoredChars("")), fromXoredChars(toXoredChars("")),
            fromXoredChars(toXoredChars("")), fromXoredChars(toXoredChars("")),
            fromXoredChars(toXoredChars("")), fromXoredChars(toXoredChars("")),
            fromXoredChars(toXoredChars("")),
            fromXoredChars(toXoredChars("")),
            fromXoredChars(toXoredChars("")), fromXoredChars(toXoredChars("")),
            fromXoredChars(toXoredChars("")), fromXoredChars(toXoredChars("")), fromXoredChars(toXoredChars("")),
            fromXoredChars(toXoredChars("")), fromXoredChars(toXoredChars("")), fromXoredChars(toXoredChars(""))};

    // Decodes an obfuscated string constant.
    private static char[] toXoredChars(String source) {
        char[] encodedChars = source.toCharArray();
        if (encodedChars.length == 1) {
            encodedChars[0] ^= 0x20;
        }
        return encodedChars;
    }

    private static String fromXoredChars(char[] encodedChars) {
        for (int i = 0; i < encodedChars.length; i++) {
            int res;
            switch (i % 5) {
                case 0:
                    res = 55;
                    break;
                case 1:
                    res = 24;
                    break;
                case 2:
                    res = 110;
                    break;
                case 3:
                    res = 21;
                    break;
                default:
                    res = 32;
            }
            encodedChars[i] = (char) (encodedChars[i] ^ res);
        }

        return new String(encodedChars).intern();
    }

}
