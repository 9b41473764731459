/*
 * Builds and runs the modal Swing dialog that edits one upload form: its name, enabled flag,
 * description, batch or single-file prompting, optional group, and an ordered table of form
 * elements. The dialog only displays values and forwards user actions. Button presses, Enter,
 * Escape and window closing go to the Listener passed to show, and that listener answers by
 * calling the setters, add/replace/delete and the error or confirmation methods. The constructor
 * assembles everything through init in a fixed order. show must be called before any button is
 * used, because every handler calls through the stored listener. All texts, mnemonics and layout
 * constraints come from the static resourceKeys table.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;
import com.elrorio.util.CancellationException;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.ConfirmationDialog;
import com.elrorio.util.gui.windows.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

/**
 * Swing implementation of FormView. Each instance owns one JDialog, and state is read back from
 * its widgets rather than kept in separate fields.
 */
public class FormDialog implements FormView {

    // Encoded string table, decoded once at class initialization
    private static final String[] resourceKeys = {decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars(""))};

    /**
     * Fixed 600 by 600 pixel size, applied in initDialog.
     */
    private static final Dimension SIZE = new Dimension(600, 600);

    /**
     * Instance field initializers run before the constructor body, so the bundle is ready when
     * init reaches initI18n.
     */
    private final Resources resources = new Resources(resourceKeys[0]);
    /**
     * The parent is the application frame from Registry. initDialog later centres the dialog on
     * that parent.
     */
    private final JDialog dialog = UITools.createDialog(Registry.getFrame());
    private final JLabel panelDescriptionLabel = new JLabel();
    private final JLabel nameLabel = new JLabel();
    private final JTextField nameField = new JTextField();
    private final JCheckBox enabledBox = new JCheckBox();
    private final JLabel descriptionLabel = new JLabel();
    private final JTextField descriptionField = new JTextField();
    private final JLabel promptLabel = new JLabel();
    private final JRadioButton batchButton = new JRadioButton();
    private final JRadioButton fileButton = new JRadioButton();
    private final JCheckBox groupCheckBox = new JCheckBox();
    private final JComboBox groupsBox = new JComboBox();
    /**
     * Created in the constructor with an empty title. initI18n fills in the real title once
     * resources are available.
     */
    private final TitledBorder elementsBorder;
    private final ElementsTableModel tableModel;
    private final JTable table;
    private final JButton upButton = new JButton();
    private final JButton downButton = new JButton();
    private final JButton addButton = new JButton();
    private final JButton editButton = new JButton();
    private final JButton deleteButton = new JButton();
    private final JButton submitButton = new JButton();
    private final JButton cancelButton = new JButton();

    /**
     * Null until show is called. Every button handler dereferences it, so the dialog must be shown
     * through show and not made visible any other way.
     */
    private Listener listener;

    /**
     * The border, model and table are created before init because initTable configures the table's
     * columns and createTablePanel places the border and the table.
     */
    public FormDialog() {
        int guard = guardFlag;
        elementsBorder = new TitledBorder(BorderFactory.createEtchedBorder(), "");
        tableModel = new ElementsTableModel();
        table = new JTable(tableModel);

        init();
        if (guard != 0) {
            AbstractEvent.guardFlag = !AbstractEvent.guardFlag;
        }
    }

    /**
     * The listener is stored before setVisible because the dialog is modal. setVisible does not
     * return until hide disposes the dialog, and all user events arrive during that call.
     */
    public void show(Listener listener) {
        this.listener = listener;

        dialog.setVisible(true);
    }

    /**
     * Disposing the modal dialog also makes the pending setVisible call in show return.
     */
    public void hide() {
        dialog.dispose();
    }

    public void setNew(boolean isNew) {
        // Key 46 supplies the title for a new form and key 45 the title for editing an existing
        // one.
        dialog.setTitle(isNew ? resources.getString(resourceKeys[46]) : resources.getString(resourceKeys[45]));
    }

    public String getName() {
        return nameField.getText();
    }

    public void setName(String name) {
        nameField.setText(name);
    }

    public void setNameEditable(boolean editable) {
        nameField.setEditable(editable);
    }

    public boolean getEnabled() {
        return enabledBox.isSelected();
    }

    public void setEnabled(boolean enabled) {
        enabledBox.setSelected(enabled);
    }

    public String getDescriptiron() {
        return descriptionField.getText();
    }

    public void setDescription(String description) {
        descriptionField.setText(description);
    }

    public boolean getBatch() {
        return batchButton.isSelected();
    }

    public void setBatch(boolean batch) {
        // Both buttons are set explicitly so the pair always shows the requested mode. For
        // example, setBatch(false) selects the file button and clears the batch button.
        batchButton.setSelected(batch);
        fileButton.setSelected(!batch);
    }

    public String getGroup() {
        // Returns null unless the group checkbox is ticked. The checkbox can only be ticked when
        // groups exist (see setGroup and setGroups), and in that case setGroups has preselected an
        // item.
        return groupCheckBox.isSelected() ? groupsBox.getSelectedItem().toString() : null;
    }

    public void setGroup(String group) {
        // The checkbox is ticked only when a group is given and groups are loaded. For example,
        // setGroup("A") with an empty combo leaves it clear, so getGroup returns null. Ticking it
        // fires the item listener, which enables the combo.
        groupCheckBox.setSelected((group != null && groupsBox.getItemCount() > 0));

        if (group != null) {
            // The combo is not editable, so a name that is not in the list leaves the current
            // selection unchanged.
            groupsBox.setSelectedItem(group);
        }
    }

    /**
     * Must run before setGroup, since setGroup checks how many items the combo holds.
     */
    public void setGroups(String[] groups) {
        int guard = guardFlag;
        groupsBox.removeAllItems();

        for (String group : groups) {
            groupsBox.addItem(group);
            if (guard != 0) {
                break;
            }
        }
        // Preselecting the first group means getGroup has an item to return as soon as the
        // checkbox is ticked.
        if (groups.length > 0) {
            groupsBox.setSelectedIndex(0);
        }

        // With no groups the checkbox cannot be ticked, so getGroup stays null.
        groupCheckBox.setEnabled(groups.length > 0);
    }

    public void add(FormElement element) {
        tableModel.add(element);
    }

    public void replace(FormElement element) {
        // Replaces whichever row is selected now. The presenter relies on the row that was
        // selected when onEdit fired still being selected.
        tableModel.set(element, table.getSelectedRow());
    }

    public void delete(int index) {
        tableModel.remove(index);
    }

    public FormElement[] getElements() {
        return tableModel.get();
    }

    public void setElements(FormElement[] elements) {
        tableModel.set(elements);
    }

    /**
     * The title comes from key 6 and the message from key 5, formatted with the element's name.
     * Per FormView, declining raises CancellationException, and the caller uses that to skip the
     * deletion.
     */
    public void confirmDeletion(FormElement element) throws CancellationException {
        ConfirmationDialog.confirmYesNoQuestion(dialog, resources.getString(resourceKeys[6]),
                resources.getString(resourceKeys[5], element.getName()));
    }

    public void showBadNameError() {
        MessageDialog.showError(dialog, resources.getString(resourceKeys[4]), resources.getString(resourceKeys[3]));
    }

    public void showNameExistsError(String name) {
        // Key 15 is formatted with the conflicting name.
        MessageDialog.showError(dialog, resources.getString(resourceKeys[14]), resources.getString(resourceKeys[15], name));
    }

    // events
    protected void rowSelected() {
        // Recomputes the row-button states from the selection. Example with 3 rows and row 2
        // selected: up, edit and delete are enabled, but down is not, because 2 is not below 3 -
        // 1. With no selection (-1) all four are disabled.
        int selected = table.getSelectedRow();
        int rowCount = table.getRowCount();

        upButton.setEnabled(selected > 0);
        downButton.setEnabled((selected > -1) && (selected < rowCount - 1));
        editButton.setEnabled(selected > -1);
        deleteButton.setEnabled(selected > -1);
    }

    protected void upButtonActionPerformed() {
        int selected = table.getSelectedRow();
        // moveUp returns the moved element's new index. Selecting it keeps the same element
        // highlighted and triggers rowSelected again through the selection listener.
        int nextSelected = tableModel.moveUp(selected);

        table.getSelectionModel().setSelectionInterval(nextSelected, nextSelected);
    }

    protected void downButtonActionPerformed() {
        int selected = table.getSelectedRow();
        int nextSelected = tableModel.moveDown(selected);

        table.getSelectionModel().setSelectionInterval(nextSelected, nextSelected);
    }

    protected void addButtonActionPerformed() {
        listener.onAdd(this);
    }

    protected void editButtonActionPerformed() {
        int selected = table.getSelectedRow();

        // Ignores the press when no row is selected, so the listener always receives a valid
        // element and index.
        if (selected > -1) {
            listener.onEdit(this, tableModel.get(selected), selected);
        }
    }

    protected void deleteButtonActionPerformed() {
        int selected = table.getSelectedRow();

        if (selected > -1) {
            listener.onDelete(this, tableModel.get(selected), selected);
        }
    }

    protected void submitButtonActionPerformed() {
        listener.onSubmit(this);
    }

    protected void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    /**
     * The order matters. Components and table columns are configured first, then the content pane
     * is built from them, then texts are applied, then listeners and key strokes are bound to the
     * installed content pane, and finally the initial enabled states are set.
     */
    private void init() {
        initComponents();
        initDialog();
        initI18n();
        initListeners();
        initState();
    }

    private void initComponents() {
        groupsBox.setEditable(false);
        initTable();
    }

    private void initDialog() {
        dialog.setContentPane(createContentPane());
        // Closing the window does nothing by itself. windowClosing routes it to the cancel path,
        // so the listener decides whether to hide the dialog.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // Modal, so show blocks its caller until hide is called.
        dialog.setModal(true);
        dialog.setSize(SIZE);
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void initI18n() {
        panelDescriptionLabel.setText(resources.getString(resourceKeys[32]));

        nameLabel.setText(resources.getString(resourceKeys[28]));
        enabledBox.setText(resources.getString(resourceKeys[26]));

        descriptionLabel.setText(resources.getString(resourceKeys[35]));

        promptLabel.setText(resources.getString(resourceKeys[21]));
        batchButton.setText(resources.getString(resourceKeys[24]));
        fileButton.setText(resources.getString(resourceKeys[19]));

        groupCheckBox.setText(resources.getString(resourceKeys[18]));

        elementsBorder.setTitle(resources.getString(resourceKeys[16]));

        upButton.setText(resources.getString(resourceKeys[20]));
        upButton.setMnemonic(resources.getChar(resourceKeys[38]));
        downButton.setText(resources.getString(resourceKeys[27]));
        downButton.setMnemonic(resources.getChar(resourceKeys[17]));
        UITools.makeSameWidth(upButton, downButton);

        addButton.setText(resources.getString(resourceKeys[31]));
        addButton.setMnemonic(resources.getChar(resourceKeys[33]));
        editButton.setText(resources.getString(resourceKeys[23]));
        editButton.setMnemonic(resources.getChar(resourceKeys[25]));
        deleteButton.setText(resources.getString(resourceKeys[34]));
        deleteButton.setMnemonic(resources.getChar(resourceKeys[29]));
        UITools.makeSameWidth(addButton, editButton, deleteButton);

        submitButton.setText(resources.getString(resourceKeys[22]));
        submitButton.setMnemonic(resources.getChar(resourceKeys[37]));
        cancelButton.setText(resources.getString(resourceKeys[30]));
        cancelButton.setMnemonic(resources.getChar(resourceKeys[36]));
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    private void initListeners() {
        // Grouping the two radio buttons makes batch and single-file prompting mutually exclusive.
        ButtonGroup bg = new ButtonGroup();
        bg.add(batchButton);
        bg.add(fileButton);

        dialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent event) {
                // Closing the window behaves exactly like pressing Cancel.
                cancelButtonActionPerformed();
            }
        });

        groupCheckBox.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent event) {
                // Ticking the checkbox enables the group combo, and clearing it disables the
                // combo.
                groupBoxItemStateChanged(event.getStateChange() == ItemEvent.SELECTED);
            }
        });

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent event) {
                // Fires on every selection change, including the reselection done after moving a
                // row.
                rowSelected();
            }
        });

        upButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                upButtonActionPerformed();
            }
        });

        downButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                downButtonActionPerformed();
            }
        });

        addButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                addButtonActionPerformed();
            }
        });

        editButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                editButtonActionPerformed();
            }
        });

        deleteButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                deleteButtonActionPerformed();
            }
        });

        submitButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                submitButtonActionPerformed();
            }
        });

        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                cancelButtonActionPerformed();
            }
        });

        // Must follow initDialog, because the strokes are registered on the content pane that
        // initDialog installs.
        initStrokes();

        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(descriptionField);
    }

    private void initState() {
        // Defaults are batch mode, a group combo that stays disabled until the checkbox is ticked,
        // and row buttons that stay disabled until a row is selected.
        batchButton.setSelected(true);
        groupsBox.setEnabled(false);
        upButton.setEnabled(false);
        downButton.setEnabled(false);
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
    }

    private JComponent createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));

        // Entries 1, 2 and 13 are used as BorderLayout region constraints for the header, the data
        // area and the bottom button bar.
        contentPane.add(createDescriptionPanel(), resourceKeys[1]);
        contentPane.add(createDataPanel(), resourceKeys[2]);
        contentPane.add(createButtonBar(), resourceKeys[13]);

        return contentPane;
    }

    private JPanel createDescriptionPanel() {
        // White header with 12-pixel gaps, separated from the content below by a bottom etched
        // border.
        JPanel descriptionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));

        descriptionPanel.setBackground(Color.WHITE);
        descriptionPanel.add(panelDescriptionLabel);
        descriptionPanel.setBorder(new ButtomEtchedBorder());

        return descriptionPanel;
    }

    private JPanel createDataPanel() {
        JPanel dataPanel = new JPanel(new BorderLayout(0, 12));

        dataPanel.add(createNorthPanel(), resourceKeys[1]);
        dataPanel.add(createTablePanel(), resourceKeys[2]);

        dataPanel.setBorder(UITools.createDataBorder());
        return dataPanel;
    }

    private JPanel createNorthPanel() {
        // The layout, column and row constraints come from table entries 8, 12 and 7. Entries 9,
        // 10 and 11 are per-component constraints that arrange the fields into rows.
        JPanel northPanel = new JPanel(new MigLayout(resourceKeys[8], resourceKeys[12], resourceKeys[7]));

        northPanel.add(nameLabel);
        northPanel.add(nameField, resourceKeys[9]);

        northPanel.add(descriptionLabel);
        northPanel.add(descriptionField, resourceKeys[9]);

        northPanel.add(promptLabel);
        northPanel.add(batchButton, resourceKeys[11]);
        northPanel.add(fileButton, resourceKeys[10]);

        northPanel.add(groupCheckBox);
        northPanel.add(groupsBox, resourceKeys[10]);

        northPanel.add(enabledBox, resourceKeys[10]);

        return northPanel;
    }

    private void groupBoxItemStateChanged(boolean selected) {
        groupsBox.setEnabled(selected);
    }

    private JComponent createTablePanel() {
        JPanel tablePanel = new JPanel(new BorderLayout(0, 12));

        // The scroll pane shows the column header and lets long element lists scroll.
        tablePanel.add(new JScrollPane(table), resourceKeys[2]);
        tablePanel.add(createTableButtonBar(), resourceKeys[13]);

        // The titled etched border sits outside, with the recommended padding inside it.
        Border compoundBorder =
                BorderFactory.createCompoundBorder(elementsBorder, UITools.createRecommendedBorder());

        tablePanel.setBorder(compoundBorder);
        return tablePanel;
    }

    private JPanel createButtonBar() {
        JPanel buttonBar = new JPanel(new MigLayout(resourceKeys[8], resourceKeys[43], ""));

        buttonBar.add(submitButton, resourceKeys[44]);
        buttonBar.add(cancelButton);

        buttonBar.setBorder(UITools.createRecommendedBorder());

        return buttonBar;
    }

    private void initTable() {
        table.getTableHeader().setReorderingAllowed(false);
        // Column index 3 is narrowed to 15 pixels. This requires the model to expose at least four
        // columns, otherwise getColumn throws.
        table.getColumnModel().getColumn(3).setMinWidth(15);
        table.getColumnModel().getColumn(3).setPreferredWidth(15);

        // Single selection makes getSelectedRow identify the one row that the edit, delete,
        // replace and move actions work on.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    private JPanel createTableButtonBar() {
        JPanel tableButtonBar = new JPanel(new MigLayout(resourceKeys[8], resourceKeys[43], ""));

        tableButtonBar.add(upButton, resourceKeys[42]);
        tableButtonBar.add(downButton);

        tableButtonBar.add(addButton, resourceKeys[41]);
        tableButtonBar.add(editButton);
        tableButtonBar.add(deleteButton);

        return tableButtonBar;
    }

    private void initStrokes() {
        // Enter and Escape anywhere in the content pane are bound, under action names 40 and 39,
        // to the Action objects of the submit and cancel buttons.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, resourceKeys[40],
                submitButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, resourceKeys[39],
                cancelButton.getAction());
    }

    public static int guardFlag;

    /**
     * Returns the string's characters unchanged, except that a one-character string has its only
     * character XORed with 17.
     */
    private static char[] encodeChars(String plain) {
        char[] plainChars = plain.toCharArray();
        if (((plainChars.length == 1) ? (char) 1 : (char) 0) != 0) {
            plainChars[0] = (char) (plainChars[0] ^ 17);
        }
        return plainChars;
    }

    // XORs each char with a repeating five-value key
    private static String decodeString(char[] encoded) {
        int len = encoded.length;
        // The array is modified in place, because decoded and encoded refer to the same array.
        char[] decoded = encoded;

        int i = 0;
        for (; i < (len = len); i = i + 1) {
            // The key is chosen by i % 5. For example, i = 7 gives 7 % 5 = 2, so that character is
            // XORed with 16.
            decoded[i] = (char) (decoded[i] ^
                    (i % 5 == 0 ? 85 :
                            (i % 5 == 1 ? 22 :
                                    (i % 5 == 2 ? 16 :
                                            (i % 5 == 3 ? 105 : 17)))));
        }

        // Interning makes equal table entries share a single String instance.
        return new String(decoded).intern();
    }
}
