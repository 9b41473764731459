/*
 * Tab that shows recent log text in a read-only text pane below a control row holding a line-count
 * spinner and two labels. Its presenter, a ValueListener, is told the spinner value on each change
 * and writes text back through setText. getLineCount lets the presenter read the current count at
 * any time. Display texts and layout constraints come from Resources and the resourceKeys table.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import net.miginfocom.swing.MigLayout;

public class LogSettingsPanel implements TabProvider {

    /**
     * Largest line count the tab works with. LogController uses it as the buffer capacity, so the
     * buffer never keeps more than this many lines.
     */
    public static final int maxLines = 1000;

    private final Resources resources;
    private final JPanel panel;
    private final JLabel spinnerLabel;
    private final IntegerSpinner lineSpinner;
    private final JLabel hintLabel;
    private final JTextPane textPane;

    /**
     * Null until setPresenter is called. It must be set before the spinner changes, because
     * onLineCountChanged calls it without a check.
     */
    private ValueListener presenter;

    public LogSettingsPanel() {
        this.resources = new Resources(resourceKeys[5]);
        this.panel = new JPanel();
        this.spinnerLabel = new JLabel();
        this.lineSpinner = new IntegerSpinner(10l, 1000l, 10l, 1000l);
        this.hintLabel = new JLabel();
        this.textPane = new JTextPane();

        initialize();
    }

    public void setPresenter(ValueListener presenter) {
        Assert.notNull(presenter);
        this.presenter = presenter;
    }

    public String getTitle() {
        return resources.getString(resourceKeys[10]);
    }

    public JComponent build() {
        return panel;
    }

    public int getLineCount() {
        return lineSpinner.getIntValue();
    }

    public String getText() {
        return textPane.getText();
    }

    public void setText(String text) {
        textPane.setText(text);
    }

    /**
     * Reached through LineCountListener on each spinner change. It reads the value from the
     * spinner again instead of taking it from the event.
     */
    protected void onLineCountChanged() {
        presenter.onValue(lineSpinner.getIntValue());
    }

    private void initialize() {
        configureTextPane();
        layoutPanel();
        configureLabels();
        addListeners();
    }

    private void configureTextPane() {
        textPane.setContentType(resourceKeys[0]);
        textPane.setEditable(false);
    }

    private void layoutPanel() {
        // Leaves twelve pixels of vertical gap between the control row and the scrolling text.
        panel.setLayout(new BorderLayout(0, 12));
        panel.add(createControlPanel(), resourceKeys[2]);
        // The pane is wrapped in a scroll pane, so long logs scroll instead of stretching the
        // panel.
        panel.add(new JScrollPane(textPane), resourceKeys[1]);

        panel.setBorder(UITools.createRecommendedBorder());
    }

    private void configureLabels() {
        spinnerLabel.setText(resources.getString(resourceKeys[4]));
        hintLabel.setText(resources.getString(resourceKeys[3]));
    }

    private void addListeners() {
        // Registered last in initialize, after the pane, the layout and the labels are in place.
        lineSpinner.addChangeListener(new LineCountListener(this));
    }

    private JComponent createControlPanel() {
        // MigLayout takes the layout, column and row constraints in that order, all from
        // resourceKeys. The hint label gets its own component constraint.
        JPanel controlPanel =
                new JPanel(new MigLayout(resourceKeys[9], resourceKeys[7], resourceKeys[6]));
        controlPanel.add(spinnerLabel);
        controlPanel.add(lineSpinner);
        controlPanel.add(hintLabel, resourceKeys[8]);

        return controlPanel;
    }

    private static final String[] resourceKeys = {"", "", "", "", "", "", "", "", "", "", ""};

}
