/*
 * Provides the editing panel for a file-based log service: a target directory with a browse
 * button, and a rotation strategy chosen from four radio buttons, one of which comes with a size
 * limit in megabytes. selectService maps a FileLogServiceDescriptor onto the widgets and
 * getService rebuilds one from them, with getSelectedStrategyName and setStrategyName translating
 * between the radio buttons and a strategy name taken from the strings array. The constructor
 * builds the widgets and then runs init, which lays them out, groups the radios, attaches
 * listeners and fills in label texts. isCorrect requires only a non-empty directory.
 */
package com.elrorio.inet.mft.management.client.gui.domain.logging.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.FileChooserAction;
import com.elrorio.inet.mft.management.client.gui.common.ServiceSelector;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.TextReplacements;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

final class FileLogServicePanel extends JPanel implements ServiceSelector {

    private final EventContext eventContext;

    private final JLabel titleLabel;

    private final JTextField directoryField;

    private final JButton browseButton;
    private final JLabel strategyLabel;
    private final JRadioButton noRotationRadio;
    private final JRadioButton dailyRadio;
    private final JRadioButton weeklyRadio;
    /**
     * Unlike the other controls, sizeRadio and sizeSpinner have package access, so other classes
     * in this package, such as the listener built in bindListeners, can reach them.
     */
    final JRadioButton sizeRadio;
    final IntegerSpinner sizeSpinner;

    private final JLabel sizeUnitLabel;

    public FileLogServicePanel(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        this.titleLabel = new MarkedLabel();
        // Starts with defaultDirectory, a static value composed when the class loads.
        this.directoryField = new JTextField(defaultDirectory);
        // The mnemonic is the first character of a resource text, so that text must be non-empty
        // or charAt(0) throws StringIndexOutOfBoundsException.
        this.browseButton = new JButton(new FileChooserAction(new StringResource(this.eventContext, browseTitleKey).toString(), new StringResource(this.eventContext, browseMnemonicKey).toString().charAt(0), createFileChooser(), this.directoryField));
        this.strategyLabel = new JLabel();
        this.noRotationRadio = new JRadioButton();
        this.dailyRadio = new JRadioButton();
        this.weeklyRadio = new JRadioButton();
        this.sizeRadio = new JRadioButton();
        // The literal values here match MIN_SIZE_MB, MAX_SIZE_MB and SIZE_COLUMNS declared below.
        this.sizeSpinner = new IntegerSpinner(1L, 4000L, 1L, 10L);
        this.sizeSpinner.setColumns(5);
        this.sizeUnitLabel = new JLabel();
        init();
    }

    public FileLogServicePanel(EventContext eventContext, FileLogServiceDescriptor file) {
        this(eventContext);
        // Runs after init, so the strategy group and the size-radio listener are already in place
        // when setStrategyName selects a radio button.
        selectService(file);
    }

    public boolean matches(ServiceDescriptor service) {
        return service instanceof FileLogServiceDescriptor;
    }

    public ServiceDescriptor getService() {
        String directory = this.directoryField.getText();
        String rotationStrategy = getSelectedStrategyName();
        // Converts megabytes to bytes, for example 10 * 1048576 = 10485760. The size is always
        // included, even when a strategy other than size is selected.
        long fileSize = this.sizeSpinner.getLongValue() * 1048576L;

        return new FileLogServiceDescriptor(directory, rotationStrategy, fileSize);
    }

    public void selectService(ServiceDescriptor service) {
        // Any descriptor of another type throws ClassCastException, so callers rely on matches
        // having returned true.
        FileLogServiceDescriptor fileLogService = (FileLogServiceDescriptor) service;
        this.directoryField.setText(fileLogService.getDirectory());
        setStrategyName(fileLogService.getStrategyName());
        // Integer division truncates: a stored size of 15 MiB plus one byte shows as 15 and is
        // written back as exactly 15728640 bytes.
        this.sizeSpinner.setLongValue(fileLogService.getFileSize() / (long) FileLogServicePanel.BYTES_PER_MB);
    }

    public void applyChanges() {
    }

    public boolean isCorrect() {
        try {
            // Only emptiness is checked; the directory text is not checked for existence or
            // format.
            ComponentVerifier.notEmpty(this.directoryField, new StringResource(this.eventContext, directoryErrorKey).toString());
        } catch (VerificationException ve) {
            new Notification(this.eventContext, errorTitleKey, ve.getMessage()).show();
            // Moves focus to the field that failed, so the user can correct it right away.
            ve.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    public String toString() {
        // Returns a fixed entry of strings, so every instance has the same text whatever
        // descriptor it holds.
        return strings[4];
    }

    private JFileChooser createFileChooser() {
        JFileChooser jFileChooser = new JFileChooser();
        jFileChooser.setDialogTitle(new StringResource(this.eventContext, chooserTitleKey).toString());
        // DIRECTORIES_ONLY_MODE is 1, the value of JFileChooser.DIRECTORIES_ONLY, so the chooser
        // offers folders and not files.
        jFileChooser.setFileSelectionMode(FileLogServicePanel.DIRECTORIES_ONLY_MODE);
        return jFileChooser;
    }

    private void applyLabelTexts() {
        this.titleLabel.setText(new StringResource(this.eventContext, titleLabelKey).toString());
        this.strategyLabel.setText(new StringResource(this.eventContext, directoryLabelKey).toString());
        this.noRotationRadio.setText(new StringResource(this.eventContext, noRotationLabelKey).toString());
        this.dailyRadio.setText(new StringResource(this.eventContext, dailyLabelKey).toString());
        this.weeklyRadio.setText(new StringResource(this.eventContext, weeklyLabelKey).toString());
        this.sizeRadio.setText(new StringResource(this.eventContext, sizeLabelKey).toString());
        // The unit text is strings[7] joined to the looked-up resource text.
        this.sizeUnitLabel.setText(strings[7] + new StringResource(this.eventContext, sizeUnitKey).toString());
    }

    private void init() {
        // setupStrategyGroup runs before bindListeners, so selecting no-rotation and disabling the
        // spinner happen before the listener is attached to sizeRadio.
        layoutComponents();
        setupStrategyGroup();
        bindListeners();
        applyLabelTexts();
    }

    private void setupStrategyGroup() {
        // The group keeps at most one radio selected at a time, which the if-chain in
        // getSelectedStrategyName relies on.
        ButtonGroup strategyGroup = new ButtonGroup();
        strategyGroup.add(this.noRotationRadio);
        strategyGroup.add(this.dailyRadio);
        strategyGroup.add(this.weeklyRadio);
        strategyGroup.add(this.sizeRadio);
        this.noRotationRadio.setSelected(true);
        // Starts disabled to match the initial no-rotation choice.
        this.sizeSpinner.setEnabled(false);
    }

    private void bindListeners() {
        // A ChangeListener is notified of any change to the radio's state, including programmatic
        // selection through setStrategyName.
        this.sizeRadio.addChangeListener(new ToggleListener(this));
        Registry.getClipboardMenuController().bind(this.directoryField);
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        add(new JScrollPane(buildFieldsPanel()), strings[6]);
        add(buildButtonsPanel(), strings[5]);
    }

    private JPanel buildFieldsPanel() {
        StandardPanel panel = new StandardPanel();
        panel.addTextField(this.titleLabel, this.directoryField, this.browseButton);

        // Zero gaps keep the radios, spinner and unit label tight on one left-aligned row.
        JPanel inner = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        inner.add(this.noRotationRadio);
        inner.add(this.dailyRadio);
        inner.add(this.weeklyRadio);
        inner.add(this.sizeRadio);
        inner.add(this.sizeSpinner);
        inner.add(this.sizeUnitLabel);

        // Row 1 sits below the directory row that addTextField added; the 12-pixel top inset
        // separates the two rows.
        panel.add(this.strategyLabel, new GBC().setGridX(0).setGridY(1).setAnchor(GridBagConstraints.NORTHWEST).setInsets(12, 0, 0, 0));
        // A horizontal weight of 1.0 gives the radio row the extra width of the grid.
        panel.add(inner, new GBC().setGridX(1).setGridY(1).setAnchor(GridBagConstraints.NORTHWEST).setInsets(12, 5, 0, 0).setWeightX(1.0d));
        panel.finish();
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel buildButtonsPanel() {
        // Uses an empty button array, so this area holds no buttons.
        return UITools.createButtonsPanel(new JButton[0], 2);
    }

    private String getSelectedStrategyName() {
        // The checks run in a fixed order, and any state matching none of the first three falls
        // through to the size strategy name in strings[2].
        if (this.noRotationRadio.isSelected()) {
            return strings[3];
        } else if (this.dailyRadio.isSelected()) {
            return strings[1];
        } else if (this.weeklyRadio.isSelected()) {
            return strings[0];
        } else {
            return strings[2];
        }
    }

    /**
     * Uses the same index-to-radio mapping as getSelectedStrategyName, so a name read from a
     * descriptor survives a round trip unchanged.
     */
    private void setStrategyName(String name) {
        // Calling equals on the constant, not on name, means a null name reaches the fallback
        // below instead of throwing.
        if (strings[3].equals(name)) {
            this.noRotationRadio.setSelected(true);
            return;
        }
        if (strings[1].equals(name)) {
            this.dailyRadio.setSelected(true);
            return;
        }
        if (strings[0].equals(name)) {
            this.weeklyRadio.setSelected(true);
            return;
        }
        if (strings[2].equals(name)) {
            this.sizeRadio.setSelected(true);
            return;
        }
        // An unknown or null strategy name falls back to no rotation.
        this.noRotationRadio.setSelected(true);
    }

    private static final String browseMnemonicKey = decrypt(toKeyedChars(""));
    private static final String errorTitleKey = decrypt(toKeyedChars(""));
    private static final String directoryLabelKey = decrypt(toKeyedChars(""));
    private static final String noRotationLabelKey = decrypt(toKeyedChars(""));
    private static final String directoryErrorKey = decrypt(toKeyedChars(""));
    private static final String sizeUnitKey = decrypt(toKeyedChars(""));
    private static final String weeklyLabelKey = decrypt(toKeyedChars(""));
    private static final String chooserTitleKey = decrypt(toKeyedChars(""));
    private static final String dailyLabelKey = decrypt(toKeyedChars(""));
    private static final String browseTitleKey = decrypt(toKeyedChars(""));
    private static final String sizeLabelKey = decrypt(toKeyedChars(""));
    private static final String titleLabelKey = decrypt(toKeyedChars(""));

    private static final int BYTES_PER_MB = 1048576;

    private static final int SIZE_COLUMNS = 5;

    private static final int SPINNER_STEP = 10;

    private static final int MIN_SIZE_MB = 1;

    private static final int MAX_SIZE_MB = 4000;

    private static final int DIRECTORIES_ONLY_MODE = 1;

    /**
     * Composed from three separately computed strings, with TextReplacements.wrapPattern applied
     * to the first and last parts.
     */
    private static final String defaultDirectory =
            TextReplacements.wrapPattern(decrypt(toKeyedChars("")))
                    + decrypt(toKeyedChars(""))
                    + TextReplacements.wrapPattern(decrypt(toKeyedChars("")));

    /**
     * Code elsewhere in this class reaches entries by fixed index, as strategy names, layout
     * constraints and text, so reordering entries changes each caller's meaning.
     */
    private static final String[] strings = new String[] {
            decrypt(toKeyedChars("")),
            decrypt(toKeyedChars("")),
            decrypt(toKeyedChars("")),
            decrypt(toKeyedChars("")),
            decrypt(toKeyedChars("")),
            decrypt(toKeyedChars("")),
            decrypt(toKeyedChars("")),
            decrypt(toKeyedChars(""))
    };

    // Single-character values get an extra XOR before the keyed decoding.
    private static char[] toKeyedChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x77);
        }
        return chars;
    }

    // XORs each character with a repeating five-character key.
    private static String decrypt(char[] list) {
        // The key is a local array, so decrypt works from the static initializers that run in
        // textual order; after five characters the key index wraps, so the sixth character reuses
        // key_chars[0].
        char[] key_chars = new char[] {39, 44, 104, 34, 119};
        int key_char_slot = 0;
        int length_of_list = list.length;
        for (int slot = 0; slot < length_of_list; slot++) {
            list[slot] = (char) (list[slot] ^ key_chars[key_char_slot]);
            if (++key_char_slot == key_chars.length) {
                key_char_slot = 0;
            }
        }
        // Interning makes equal results share one String instance.
        return new String(list).intern();
    }

}
