package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;

import javax.swing.JTable;

/**
 * Moves the selected row of a table whose model is a {@link RowList} one place up and keeps it selected;
 * with auto-enabling it is enabled only while the selected row can move.
 */
public class MoveUpAction extends MoveRowAction {

    public MoveUpAction(EventContext context, JTable table, boolean autoEnable) {
        super(context, table, autoEnable);
    }

    /**
     * The table's model must be a RowList; any other model gives a ClassCastException.
     */
    protected int move(int index) {
        return ((RowList) table.getModel()).moveUp(index);
    }

    protected boolean canMove(int index) {
        // Row 0 is already at the top.
        return index > 0;
    }
}
