package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.util.CancellationException;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.ConfirmationDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * The dialog that lists a domain's upload forms (name, description, enabled) with add, edit and delete buttons.
 */
public class FormsDialog implements FormsView {
    /**
     * A fixed size is set before the dialog is centred over its parent.
     */
    private static final Dimension SIZE = new Dimension(500, 400);

    /**
     * Strings are looked up in resources named after this class, under plain keys such as "add"
     * and "column0".
     */
    private final Resources resources = new Resources(FormsDialog.class.getName());
    private final JDialog dialog = UITools.createDialog(Registry.getFrame());
    private final FormsTableModel tableModel = new FormsTableModel();
    private final JTable table = new JTable(tableModel);
    private final JButton addButton = new JButton(resources.getString("add"));
    private final JButton editButton = new JButton(resources.getString("edit"));
    private final JButton deleteButton = new JButton(resources.getString("delete"));
    private final JButton submitButton = new JButton(resources.getString("ok"));
    private final JButton cancelButton = new JButton(resources.getString("cancel"));
    private Listener listener;

    /**
     * Everything is built here. The final rowSelected() call disables edit and delete until a row
     * is picked.
     */
    public FormsDialog() {
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                rowSelected();
            }
        });
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                listener.onAdd(FormsDialog.this);
            }
        });
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                int selected = table.getSelectedRow();
                if (selected > -1) {
                    // No row sorter is installed, so the selected view row is also the index into
                    // rows.
                    listener.onEdit(FormsDialog.this, tableModel.rows.get(selected), selected);
                }
            }
        });
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                int selected = table.getSelectedRow();
                if (selected > -1) {
                    listener.onDelete(FormsDialog.this, tableModel.rows.get(selected), selected);
                }
            }
        });
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                listener.onSubmit(FormsDialog.this);
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                listener.onCancel(FormsDialog.this);
            }
        });
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                // The close box goes through onCancel like the Cancel button. The window can only
                // be closed after show() has set the listener.
                listener.onCancel(FormsDialog.this);
            }
        });

        JPanel tableButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        tableButtons.add(addButton);
        tableButtons.add(editButton);
        tableButtons.add(deleteButton);
        JPanel dialogButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        dialogButtons.add(submitButton);
        dialogButtons.add(cancelButton);
        JPanel south = new JPanel(new BorderLayout());
        south.add(tableButtons, BorderLayout.NORTH);
        south.add(dialogButtons, BorderLayout.SOUTH);
        JPanel contentPane = new JPanel(new BorderLayout(0, 12));
        contentPane.add(new JScrollPane(table), BorderLayout.CENTER);
        contentPane.add(south, BorderLayout.SOUTH);
        contentPane.setBorder(UITools.createDataBorder());

        dialog.setTitle(resources.getString("title"));
        dialog.setContentPane(contentPane);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(SIZE);
        dialog.setLocationRelativeTo(dialog.getParent());
        rowSelected();
    }

    public void show(Listener listener) {
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void hide() {
        dialog.dispose();
    }

    public Form[] getForms() {
        // Returns a new array, so later table edits do not change it.
        return tableModel.rows.toArray(new Form[tableModel.rows.size()]);
    }

    public void setForms(Form[] forms) {
        tableModel.rows.clear();
        // A null array leaves the table empty.
        if (forms != null) {
            tableModel.rows.addAll(Arrays.asList(forms));
        }
        tableModel.fireTableDataChanged();
    }

    public void add(Form form) {
        tableModel.rows.add(form);
        tableModel.fireTableDataChanged();
    }

    /**
     * Without a selection this does nothing. Only the changed row is reported, so the selection
     * stays in place, unlike add and delete.
     */
    public void replace(Form form) {
        int selected = table.getSelectedRow();
        if (selected > -1) {
            tableModel.rows.set(selected, form);
            tableModel.fireTableRowsUpdated(selected, selected);
        }
    }

    public void delete(int index) {
        tableModel.rows.remove(index);
        // A full data change clears the selection. The selection listener then disables edit and
        // delete again.
        tableModel.fireTableDataChanged();
    }

    public void confirmDeletion(Form form) throws CancellationException {
        ConfirmationDialog.confirmYesNoQuestion(dialog, resources.getString("delete.title"),
                resources.getString("delete.question", form.getName()));
    }

    private void rowSelected() {
        boolean selected = table.getSelectedRow() > -1;
        editButton.setEnabled(selected);
        deleteButton.setEnabled(selected);
    }

    /**
     * An inner class so the column headers can use the dialog's resources. The dialog reads and
     * changes rows directly and fires the events itself.
     */
    private class FormsTableModel extends AbstractTableModel {
        private final List<Form> rows = new ArrayList<Form>();

        public int getRowCount() {
            return rows.size();
        }

        public int getColumnCount() {
            return 3;
        }

        @Override
        public String getColumnName(int column) {
            return resources.getString("column" + column);
        }

        @Override
        public Class<?> getColumnClass(int column) {
            // Column 2 is Boolean so the enabled flag shows as a check box.
            return column == 2 ? Boolean.class : String.class;
        }

        public Object getValueAt(int row, int column) {
            Form form = rows.get(row);
            switch (column) {
                case 0:
                    return form.getName();
                case 1:
                    return form.getDescription();
                // Any column past 1 returns the enabled flag. There is no out-of-range error here.
                default:
                    return form.isEnabled();
            }
        }
    }
}
