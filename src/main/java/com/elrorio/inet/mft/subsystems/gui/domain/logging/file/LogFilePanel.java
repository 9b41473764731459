/*
 * Builds the Swing form for file logging. It has a directory field with a browse button, four
 * mutually exclusive strategy radio buttons, a size spinner in megabytes, and a submit button. The
 * getters and setters exchange values in the units the controller's descriptor uses, with file
 * size in bytes. Button clicks and view calls such as refresh and apply are forwarded to the
 * FileLogActions listener. That listener must be set with setListener first, or these calls hit a
 * null field. When the submit button gains focus, the previously focused text component becomes
 * the target for logMessage, so a value chosen after clicking submit is inserted where the user
 * was typing.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging.file;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.LogSearchView;
import com.elrorio.inet.mft.subsystems.gui.NoOpStringCallback;
import com.elrorio.inet.mft.subsystems.gui.StringCallback;
import com.elrorio.inet.mft.subsystems.gui.TextComponentInserter;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.FocusEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

public class LogFilePanel implements LogSearchView {

    /**
     * 1048576 is 1024 × 1024, the number of bytes in the megabytes the spinner shows.
     */
    private static final long BYTES_PER_MB = 1048576L;
    private final Resources resources;
    private final JPanel panel;
    private final JLabel pathLabel;
    private final JTextField pathField;
    private final JButton browseButton;
    private final JLabel strategyLabel;
    private final JRadioButton firstStrategyButton;
    private final JRadioButton secondStrategyButton;
    private final JRadioButton thirdStrategyButton;
    private final JRadioButton sizeLimitButton;
    /**
     * The value is held in whole megabytes. getFileSize and setFileSize convert to and from bytes.
     */
    private final IntegerSpinner sizeSpinner;
    private final JLabel sizeLabel;
    private final JButton submitButton;
    /**
     * This is null until setListener. refresh, apply, onBrowse and onShowError all dereference it.
     */
    private FileLogActions listener;
    /**
     * This is the destination of logMessage. It starts as a no-op and is replaced each time the
     * submit button gains focus.
     */
    private StringCallback output;
    /**
     * A static flag shared with FileChooserDialog. It is read by the constructor, setStrategyName
     * and browse, and toggled in browse.
     */
    public static boolean inverted;
    private static final String[] strings = new String[]{decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars(""))};

    /**
     * Every component is created before build runs, because build lays out, labels and wires all
     * of them.
     */
    public LogFilePanel() {
        boolean invertedFlag = inverted;
        this.resources = new Resources(strings[10]);
        this.panel = new JPanel();
        this.pathLabel = new JLabel();
        this.pathField = new JTextField();
        this.browseButton = new JButton();
        this.strategyLabel = new JLabel();
        this.firstStrategyButton = new JRadioButton();
        this.secondStrategyButton = new JRadioButton();
        this.thirdStrategyButton = new JRadioButton();
        this.sizeLimitButton = new JRadioButton();
        this.sizeSpinner = new IntegerSpinner(1L, 1000L, 1L, 10L);
        this.sizeLabel = new JLabel();
        this.submitButton = new JButton();
        this.output = new NoOpStringCallback();
        this.build();
        if(invertedFlag) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    public void setListener(FileLogActions listener) {
        Assert.notNull(listener);
        this.listener = listener;
    }

    public String getTitle() {
        // The title is the raw table entry, whereas the help text goes through the resource
        // bundle.
        return strings[12];
    }

    public String getHelpText() {
        return this.resources.getString(strings[15]);
    }

    public JComponent getComponent() {
        return this.panel;
    }

    public void refresh() {
        this.listener.refresh();
    }

    public void apply() {
        this.listener.save();
    }

    public String getPath() {
        return this.pathField.getText();
    }

    public void setPath(String text) {
        this.pathField.setText(text);
    }

    /**
     * The else branch makes the size-limit name the answer whenever none of the first three
     * buttons is selected.
     */
    public String getStrategyName() {
        if(this.firstStrategyButton.isSelected()) {
            return strings[9];
        } else if(this.secondStrategyButton.isSelected()) {
            return strings[7];
        } else if(this.thirdStrategyButton.isSelected()) {
            return strings[6];
        } else {
            return strings[8];
        }
    }

    /**
     * When inverted is false, the first matching name selects its button and returns. An
     * unrecognised or null name falls through to selecting the first button.
     */
    public void setStrategyName(String name) {
        boolean invertedFlag = inverted;
        // equals is called on the constant, so a null name does not throw.
        if(strings[9].equals(name)) {
            this.firstStrategyButton.setSelected(true);
            if(!invertedFlag) {
                return;
            }
        }

        if(strings[7].equals(name)) {
            this.secondStrategyButton.setSelected(true);
            if(!invertedFlag) {
                return;
            }
        }

        if(strings[6].equals(name)) {
            this.thirdStrategyButton.setSelected(true);
            if(!invertedFlag) {
                return;
            }
        }

        if(strings[8].equals(name)) {
            this.sizeLimitButton.setSelected(true);
            if(!invertedFlag) {
                return;
            }
        }

        this.firstStrategyButton.setSelected(true);
    }

    public long getFileSize() {
        // For example, a spinner value of 10 gives 10 × 1048576 = 10485760 bytes.
        return this.sizeSpinner.getLongValue() * 1048576L;
    }

    public void setFileSize(long size) {
        // Integer division truncates. 1572864 bytes (1.5 MB) shows as 1, and anything under
        // 1048576 bytes gives 0.
        this.sizeSpinner.setLongValue(size / 1048576L);
    }

    public void logMessage(String msg) {
        this.output.accept(msg);
    }

    protected void onBrowse() {
        this.listener.browse();
    }

    protected void onShowError() {
        this.listener.showError();
    }

    /**
     * The opposite component is the one that lost focus. For example, typing in the path field and
     * then clicking submit makes the path field the insertion target. A non-text component resets
     * output to a no-op.
     */
    protected void onFocusGained(FocusEvent focusEvent) {
        Component component = focusEvent.getOppositeComponent();
        this.output = component instanceof JTextComponent ? new TextComponentInserter((JTextComponent)component) : new NoOpStringCallback();
    }

    /**
     * Texts, listeners and defaults are applied after layout, and on the same component instances
     * that layout placed.
     */
    private void build() {
        this.layoutPanels();
        this.applyTexts();
        this.bindListeners();
        this.configureDefaults();
    }

    private void layoutPanels() {
        // The BorderLayout has no horizontal gap and a 12-pixel vertical gap between the scrolled
        // form and the button row.
        this.panel.setLayout(new BorderLayout(0, 12));
        this.panel.add(new JScrollPane(this.createFormPanel()), strings[14]);
        this.panel.add(this.createButtonPanel(), strings[13]);
    }

    private void applyTexts() {
        this.pathLabel.setText(this.resources.getString(strings[16]));
        this.strategyLabel.setText(this.resources.getString(strings[23]));
        this.firstStrategyButton.setText(this.resources.getString(strings[19]));
        this.secondStrategyButton.setText(this.resources.getString(strings[24]));
        this.thirdStrategyButton.setText(this.resources.getString(strings[20]));
        this.sizeLimitButton.setText(this.resources.getString(strings[22]));
        this.sizeLabel.setText(this.resources.getString(strings[26]));
        this.browseButton.setText(this.resources.getString(strings[17]));
        this.browseButton.setMnemonic(this.resources.getChar(strings[25]));
        this.submitButton.setText(this.resources.getString(strings[18]));
        this.submitButton.setMnemonic(this.resources.getChar(strings[21]));
    }

    private void bindListeners() {
        Enabler.bind(this.sizeLimitButton, this.sizeSpinner);
        this.browseButton.addActionListener(new BrowseActionListener(this));
        // A mouse press moves focus to the button before the release fires the action. So the
        // focus listener records the previous component before onShowError opens the chooser.
        this.submitButton.addFocusListener(new FocusGainedAdapter(this));
        this.submitButton.addActionListener(new SubmitActionListener(this));
        // The shared clipboard menu controller from the Registry is attached to the path field.
        Registry.getClipboardMenuController().bind(this.pathField);
    }

    private void configureDefaults() {
        // Grouping the four buttons means selecting one deselects the others, so exactly one
        // strategy is active once the first is selected.
        ButtonGroup group = new ButtonGroup();
        group.add(this.firstStrategyButton);
        group.add(this.secondStrategyButton);
        group.add(this.thirdStrategyButton);
        group.add(this.sizeLimitButton);
        this.firstStrategyButton.setSelected(true);
        // The spinner starts disabled, matching the first strategy being selected by default.
        this.sizeSpinner.setEnabled(false);
    }

    private JPanel createFormPanel() {
        // The MigLayout layout, column and row constraints, and the per-component constraints
        // below, come from the string table.
        JPanel panel = new JPanel(new MigLayout(strings[2], strings[0], strings[1]));
        panel.add(this.pathLabel);
        panel.add(this.pathField);
        panel.add(this.browseButton, strings[5]);
        panel.add(this.strategyLabel);
        panel.add(this.firstStrategyButton, strings[4]);
        panel.add(this.secondStrategyButton, strings[3]);
        panel.add(this.thirdStrategyButton, strings[3]);
        panel.add(this.sizeLimitButton, strings[3]);
        panel.add(this.sizeSpinner, strings[3]);
        panel.add(this.sizeLabel, strings[5]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[2], strings[11], ""));
        panel.add(this.submitButton);
        return panel;
    }

    /**
     * Input of exactly one character gets an extra XOR. Any other length is returned unchanged.
     */
    private static char[] decodeChars(String source) {
        char[] chars = source.toCharArray();

        if(chars.length == 1) {
            chars[0] ^= 77;
        }

        return chars;
    }

    /**
     * XORs each character with one of five keys, chosen by its position modulo 5, and interns the
     * result.
     */
    private static String decode(char[] chars) {
        int n = chars.length;

        for(int i = 0; i < n; ++i) {
            int steps = i % 5;
            switch(steps) {
            case 0:
                chars[i] ^= 39;
                break;
            case 1:
                chars[i] ^= 114;
                break;
            case 2:
                chars[i] ^= 119;
                break;
            case 3:
                chars[i] ^= 21;
                break;
            default:
                chars[i] ^= 77;
            }
        }

        return (new String(chars)).intern();
    }

}
