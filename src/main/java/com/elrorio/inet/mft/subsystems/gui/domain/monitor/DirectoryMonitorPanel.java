/*
 * Builds the directory-monitor settings tab: a bordered row with a label and an integer spinner
 * for the thread count, above a row with OK and Cancel buttons. Texts and mnemonics come from a
 * Resources bundle. Button clicks go through MonitorPanelOkListener and MonitorPanelCancelListener
 * to fireOk and fireCancel, which call the single registered DirectoryMonitorListener. Layout
 * constraints, bundle name and resource keys come from the static strings table, which is filled
 * at class initialisation by running each literal through prepare and then decode.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.monitor;

import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class DirectoryMonitorPanel implements TabProvider {
    private final Resources resources;
    private final JPanel panel;
    private final JLabel label;
    private final IntegerSpinner threadCountSpinner;
    private final JButton okButton;
    private final JButton cancelButton;

    /**
     * Set by setListener; fireOk and fireCancel dereference it without a check, so it must be set
     * before either button is pressed.
     */
    private DirectoryMonitorListener listener;
    public static boolean flag;
    private static final String[] strings = {decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    /**
     * layoutComponents runs after every component field is assigned, because it places the label,
     * spinner and buttons into their panels.
     */
    public DirectoryMonitorPanel() {
        boolean currentFlag = flag;
        resources = new Resources(strings[4]);
		panel = new JPanel();
		label = new JLabel();
		threadCountSpinner = new IntegerSpinner(10L, 100L, 1L);
		okButton = new JButton();
		cancelButton = new JButton();
		layoutComponents();
        if (currentFlag) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    public String getTitle() {
        return resources.getString(strings[14]);
    }

    /**
     * Returns the same JPanel on every call, so callers can compare or select it by identity.
     */
    public JComponent build() {
        return panel;
    }

    public void setListener(DirectoryMonitorListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
    }

    public int getThreadCount() {
        return threadCountSpinner.getIntValue();
    }

    public void setThreadCount(int threadCount) {
        threadCountSpinner.setIntValue(threadCount);
    }

    protected void fireOk() {
        listener.onOk(this);
    }

    protected void fireCancel() {
        listener.onCancel(this);
    }

    /**
     * The order is panels first, then texts, then listeners, and each step only touches components
     * already created in the constructor.
     */
    private void layoutComponents() {
        layoutPanels();
		initButtons();
		addListeners();
    }

    private void layoutPanels() {
        panel.setLayout(new BorderLayout(0, 0));
        panel.add(createSpinnerPanel(), strings[8]);
        panel.add(createButtonPanel(), strings[7]);
    }

    private void initButtons() {
        label.setText(resources.getString(strings[12]));
		okButton.setText(resources.getString(strings[9]));
		okButton.setMnemonic(resources.getChar(strings[11]));
		cancelButton.setText(resources.getString(strings[13]));
		cancelButton.setMnemonic(resources.getChar(strings[10]));
		UITools.makeSameWidth(okButton, cancelButton);
    }

    private void addListeners() {
        okButton.addActionListener(new MonitorPanelOkListener(this));
		cancelButton.addActionListener(new MonitorPanelCancelListener(this));
    }

    /**
     * One MigLayout row holds the label and the spinner, and the spinner's constraint comes from
     * the strings table.
     */
    private JComponent createSpinnerPanel() {
        JPanel spinnerPanel = new JPanel(new MigLayout(strings[3], strings[2], strings[1]));
		spinnerPanel.add(label);
		spinnerPanel.add(threadCountSpinner, strings[0]);
		spinnerPanel.setBorder(UITools.createDataBorder());
        return spinnerPanel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new MigLayout(strings[3], strings[6], ""));
		buttonPanel.add(okButton, strings[5]);
		buttonPanel.add(cancelButton);
		buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    /**
     * Copies the literal into a new array; only a one-character input is altered here, by XOR with
     * 0x57, before decode runs.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x57;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // Works in place on the array from prepare, and the key cycles with the index modulo 5, so
        // indices 0, 5 and 10 use 9 and index 4 uses 87. The result is interned so equal constants
        // share one String.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
