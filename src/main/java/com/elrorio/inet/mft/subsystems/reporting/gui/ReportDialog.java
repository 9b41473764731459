package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.MessageDialog;
import com.elrorio.util.gui.windows.exception.ExceptionPresenter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class ReportDialog implements ReportView {

    private final static Dimension SIZE = new Dimension(500,500);
    private final static String DATE_FORMAT_PATTERN = decodeString(toKeyedChars(""));
    
    private final Resources resources = new Resources(encodedStrings[20]);
    private final JDialog dialog;
    private final JLabel panelDescriptionLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel metricsLabel;
    private final SelectableList<Metrics> metricsList;
    private final JCheckBox startDateBox;
    private final JSpinner startDateSpinner;
    private final JCheckBox endDateBox;
    private final JSpinner endDateSpinner;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel descriptionLabel;
    private final JTextArea descriptionArea;
    private final JButton submitButton;
    private final JButton cancelButton;

    private Listener listener;

    /**
     * Constructs a new <code>ReportDialog</code>.
     *
     * @param parent parent component for the dialog.
     * @precondition parent != null
     */
    public ReportDialog(Component parent) {
        this.dialog = UITools.createDialog(parent);
        this.panelDescriptionLabel = new JLabel();
        this.nameLabel = new JLabel();
        this.nameField = new JTextField();
        this.metricsLabel = new JLabel();
        this.metricsList = new SelectableList<Metrics>(new Metrics[]{}, false);
        this.startDateBox = new JCheckBox();
        this.startDateSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
        this.startDateSpinner.setEditor(new JSpinner.DateEditor(startDateSpinner, DATE_FORMAT_PATTERN));
        this.endDateBox = new JCheckBox();
        this.endDateSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
        this.endDateSpinner.setEditor(new JSpinner.DateEditor(endDateSpinner, DATE_FORMAT_PATTERN));
        this.usernameLabel = new JLabel();
        this.usernameField = new JTextField();
        this.descriptionLabel = new JLabel();
        this.descriptionArea = new JTextArea(3,20);
        this.submitButton = new JButton();
        this.cancelButton = new JButton();
        init();
    }

    /**
     * Shows the dialog.
     *
     * @param listener target for dialog events.
     * @precondition listener != null
     */
    public void show(Listener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Hides the dialog.
     */
    public void hide() {
        dialog.dispose();
    }

    /**
     * Displays a message to the user that a report with the specified
     * name already exists.
     *
     * @precondition getName() != null
     */
    public void showReportExistsError() {
        MessageDialog.showError(dialog,
                                resources.getString(encodedStrings[18]),
                                resources.getString(encodedStrings[19],
                                                    getName()));
    }

    /**
     * Displays a message to the user that the specified name for the report
     * is invalid.
     */
    public void showBadNameError() {
        MessageDialog.showError(dialog, resources.getString(encodedStrings[30]),
                resources.getString(encodedStrings[31]));
    }

   /**
    * Displays a message to the user that the specified dates
    * are invalid.
    */
   public void showBadDatesError() {
       MessageDialog.showError(dialog, resources.getString(encodedStrings[17]),
               resources.getString(encodedStrings[16]));
   }

    /**
     * Displays a message to the user that the report could not be saved.
     *
     * @param exception cause of the save error.
     * @precondition exception != null
     */
    public void showSavingError(Exception exception) {
        ExceptionPresenter.show(dialog,
                resources.getString(encodedStrings[12]),
                exception);
    }

    /**
     * Returns the specified name of the report.
     *
     * @return the specified name of the report.
     */
    public String getName() {
        return nameField.getText();
    }

    /**
     * Assigns the name of the report to display.
     *
     * @param name name to assign.
     */
    public void setName(String name) {
       nameField.setText(name);
    }

    /**
     * Returns the specified description of the report.
     *
     * @return the specified description of the report.
     */
    public String getDescription() {
       return descriptionArea.getText();
    }

    /**
     * Assigns the report description to display.
     *
     * @param description description to assign.
     */
    public void setDescription(String description) {
       descriptionArea.setText(description);
    }

    /**
     * Returns the start date for the specified date range.
     *
     * @return the start date for the specified date range,
     * or <code>null</code> if no date was specified.
     */
    public Date getStartDate() {
        return startDateBox.isSelected()
                ? (Date) startDateSpinner.getValue()
                : null;
    }

    /**
     * Assigns the specified starting date to display. Assign a <code>null</code>
     * start date to display that no starting date was specified.
     *
     * @param date starting date to assign.
     */
    public void setStartDate(Date date) {
        if(date != null){
            startDateBox.setSelected(true);
            startDateSpinner.setValue(date);
        } else {
            startDateBox.setSelected(false);
            startDateSpinner.setValue(new Date());
        }
    }

    /**
     * Returns the end date for the specified date range.
     *
     * @return the end date for the specified date range,
     * or <code>null</code> if no date was specified.
     */
    public Date getEndDate() {
        return endDateBox.isSelected()
                ? (Date) endDateSpinner.getValue()
                : null;
    }

    /**
     * Assigns the specified end date to display. Assign a <code>null</code>
     * end date to display that no end date was specified.
     *
     * @param date end date to assign.
     */
    public void setEndDate(Date date) {
        if(date != null) {
            endDateBox.setSelected(true);
            endDateSpinner.setValue(date);
        } else {
            endDateBox.setSelected(false);
            endDateSpinner.setValue(new Date());
        }
    }

    /**
     * Returns the specified username.
     *
     * @return the specified username.
     */
    public String getUsername() {
       return usernameField.getText();
    }

    /**
     * Assigns the specified username to display.
     *
     * @param username username to display.
     */
    public void setUsername(String username) {
       usernameField.setText(username);
    }

    /**
     * Returns the specified metrics for inclusion in the report.
     *
     * @return the specified metrics for inclusion in the report.
     */
    public Metrics[] getMetricses() {
        return metricsList.getSelected();
    }

    /**
     * Assigns the specified metrics for inclusion in the report.
     *
     * @param metricses metrics for display.
     */
    public void setMetrics(Metrics[] metricses) {
       metricsList.set(metricses, true);
    }

    /**
     * Returns the <code>ReportView</code> as a <code>JDialog</code>.
     *
     * @return the <code>ReportView</code> as a <code>JDialog</code>.
     */
    public JDialog asJDialog() {
        return dialog;
    }

    private void init() {
        initDialog();
        initI18n();
        initListeners();
    }
    private void initListeners() {
        initStrokes();
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(usernameField);
        Registry.getClipboardMenuController().bind(descriptionArea);
    }

    private void initDialog() {
        dialog.setContentPane(createContentPane());
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                ReportDialog.this.windowClosing();
            }
        });
        dialog.setModal(true);
        dialog.setSize(SIZE);
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private Container createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(createDescriptionPanel(), encodedStrings[29]);
        panel.add(createDataPanel(), encodedStrings[28]);
        panel.add(createButtonBar(), encodedStrings[27]);
        return panel;
    }

    private JPanel createDescriptionPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(panelDescriptionLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createDataPanel() {
        JPanel panel = new JPanel(new MigLayout(encodedStrings[15],
                encodedStrings[22],
                encodedStrings[24]));
        panel.add(nameLabel);
        panel.add(nameField, encodedStrings[21]);
        panel.add(descriptionLabel, encodedStrings[26]);
        panel.add(new JScrollPane(descriptionArea), encodedStrings[21]);
        panel.add(metricsLabel, encodedStrings[26]);
        new SelectableListListener(metricsList);
        panel.add(new JScrollPane(metricsList), encodedStrings[23]);
        panel.add(usernameLabel);
        panel.add(usernameField, encodedStrings[21]);
        panel.add(startDateBox);
        panel.add(startDateSpinner, encodedStrings[25]);
        Enabler.bind(startDateBox, startDateSpinner);
        panel.add(endDateBox);
        panel.add(endDateSpinner, encodedStrings[25]);
        Enabler.bind(endDateBox, endDateSpinner);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonBar() {
        JPanel panel = new JPanel(new MigLayout(encodedStrings[15], encodedStrings[14], ""));
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                submitButtonActionPerformed();
            }
        });
        panel.add(submitButton, encodedStrings[13]);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                cancelButtonActionPerformed();
            }
        });
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void submitButtonActionPerformed() {
        listener.onSubmit(this);
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    private void windowClosing() {
        cancelButtonActionPerformed();
    }

    private void initStrokes() {
        UITools.setupStroke((JComponent)dialog.getContentPane(),
                KeyEvent.VK_ENTER,
                encodedStrings[33],
                submitButton.getAction());
        UITools.setupStroke((JComponent)dialog.getContentPane(),
                KeyEvent.VK_ESCAPE,
                encodedStrings[32],
                cancelButton.getAction());
    }

    private void initI18n() {
        dialog.setTitle(resources.getString(encodedStrings[5]));
        panelDescriptionLabel.setText(resources.getString(encodedStrings[4]));
        nameLabel.setText(resources.getString(encodedStrings[1]));
        metricsLabel.setText(resources.getString(encodedStrings[2]));
        startDateBox.setText(resources.getString(encodedStrings[3]));
        endDateBox.setText(resources.getString(encodedStrings[7]));
        usernameLabel.setText(resources.getString(encodedStrings[8]));
        descriptionLabel.setText(resources.getString(encodedStrings[11]));
        submitButton.setText(resources.getString(encodedStrings[10]));
        submitButton.setMnemonic(resources.getChar(encodedStrings[6]));
        cancelButton.setText(resources.getString(encodedStrings[0]));
        cancelButton.setMnemonic(resources.getChar(encodedStrings[9]));
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    // Strings are stored XOR-masked; these two helpers unmask them.
    private static char[] toKeyedChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ (char)40);
        }
        return chars;
    }

    private static String decodeString(char[] keyedChars) {
        int length = keyedChars.length;
        for (int i = 0; i < length; i++) {
            keyedChars[i] = (char)(keyedChars[i] ^ (i % 5 == 0 ? (char)47 : i % 5 == 1 ? (char)40 : i % 5 == 2 ? (char)18: i % 5 == 3 ? 'g' : (char)40));
        }
        return new String(keyedChars).intern();
    }

    private static final String[] encodedStrings = {
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars(""))
    };
}
