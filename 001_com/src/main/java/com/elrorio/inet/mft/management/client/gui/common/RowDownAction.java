package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.event.EventContext;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Moves the selected row of a table whose model is a {@link RowList} one place down and keeps it selected;
 * with auto-enabling it is enabled only while the selected row can move.
 */
public class RowDownAction extends AbstractAction implements ListSelectionListener {
    private final EventContext context;
    private final JTable table;

    public RowDownAction(EventContext context, JTable table, boolean autoEnable) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(table);
        this.table = table;
        if (autoEnable) {
            table.getSelectionModel().addListSelectionListener(this);
            selectionChanged();
        }
    }

    public void actionPerformed(ActionEvent event) {
        int index = table.getSelectedRow();
        if (index == -1) {
            return;
        }
        int newIndex = ((RowList) table.getModel()).moveDown(index);
        table.getSelectionModel().setSelectionInterval(newIndex, newIndex);
    }

    public void valueChanged(ListSelectionEvent event) {
        selectionChanged();
    }

    private void selectionChanged() {
        int index = table.getSelectedRow();
        setEnabled(index != -1 && index < table.getRowCount() - 1);
    }
}
