package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Moves the selected row of a table one place and keeps it selected; with auto-enabling it is enabled
 * only while the selected row can move.
 */
public abstract class MoveRowAction extends AbstractAction implements ListSelectionListener {
    protected final EventContext context;
    protected final JTable table;

    /**
     * With autoEnable, canMove already runs inside this constructor, before any subclass fields
     * are set. So canMove may only rely on table and context.
     */
    protected MoveRowAction(EventContext context, JTable table, boolean autoEnable) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(table);
        this.table = table;
        if (autoEnable) {
            table.getSelectionModel().addListSelectionListener(this);
            selectionChanged();
        }
    }

    /** Moves the row at the index and gives its new index. */
    protected abstract int move(int index);

    protected abstract boolean canMove(int index);

    public void actionPerformed(ActionEvent event) {
        int index = table.getSelectedRow();
        // -1 means no row is selected, so there is nothing to move.
        if (index == -1) {
            return;
        }
        int newIndex = move(index);
        // Reselecting the moved row makes the selection follow it. This selection change also
        // updates the enabled state through valueChanged.
        table.getSelectionModel().setSelectionInterval(newIndex, newIndex);
    }

    public void valueChanged(ListSelectionEvent event) {
        selectionChanged();
    }

    private void selectionChanged() {
        int index = table.getSelectedRow();
        setEnabled(index != -1 && canMove(index));
    }
}
