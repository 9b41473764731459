/*
 * Swing table model that keeps an ordered list of ActionContext rows, showing each row's action
 * class in column 0 and a description in column 1. The description is computed once, when a row is
 * added or replaced, by instantiating the action class, so it is stored with the row and not
 * recomputed on display. Every mutating method fires tableDataChanged so attached views redraw.
 * moveUp and moveDown return the row's new index so callers can keep the selection on the moved
 * row.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class ActionTableModel extends AbstractTableModel implements RowList {

    private final String[] columnNames;
    /**
     * Raw list of ActionRow entries; its order is the table row order and also the order
     * getContexts returns.
     */
    private final List rows;

    // constants

    private static final int classColumn = 0;
    private static final String emptyDescription = "";

    private static final String[] columnKeys = new String[] {
            "",
            ""
    };

    public ActionTableModel(EventContext context) {
        super();

        // Column names are resolved once here from columnKeys, so the column count stays fixed at
        // columnKeys.length.
        columnNames = new String[columnKeys.length];
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = new StringResource(context, columnKeys[i]).toString();
        }

        rows = new ArrayList();
    }

    public ActionContext[] getContexts() {
        ActionContext[] contexts = new ActionContext[rows.size()];
        for (int i = 0, length = rows.size(); i < length; i++) {
            contexts[i] = ((ActionRow)rows.get(i)).context;
        }
        return contexts;
    }

    /**
     * Replaces all rows; each addContext call already fires an event, and the final fire still
     * covers an empty array, where no add runs.
     */
    public void setContexts(ActionContext[] contexts) {
        rows.clear();

        for (ActionContext context : contexts) {
            addContext(context);
        }

        fireTableDataChanged();
    }

    public void addContext(ActionContext context) {
        Assert.notNull(context);

        rows.add(new ActionRow(context, describeAction(context)));
        fireTableDataChanged();
    }

    public void removeRow(int row) {
        rows.remove(row);
        fireTableDataChanged();
    }

    public ActionContext getContext(int row) {
        return ((ActionRow)rows.get(row)).context;
    }

    public void setContext(int row, ActionContext context) {
        Assert.notNull(context);

        rows.set(row, new ActionRow(context, describeAction(context)));
        fireTableDataChanged();
    }

    public boolean containsContext(ActionContext context) {
        // Membership goes through ActionRow equality against a probe row carrying the empty
        // description, so the result depends on how ActionRow compares rows.
        return rows.contains(new ActionRow(context, emptyDescription));
    }

    public int moveUp(int row) {
        if (row > 0) {
            int prevRow = row - 1;
            // Example: with rows A B C D and row 2, C is removed and reinserted at 1, giving A C B
            // D, and 1 is returned; row 0 is returned unchanged and fires nothing.
            rows.add(prevRow, rows.remove(row));
            fireTableDataChanged();
            return prevRow;
        }
        return row;
    }

    public int moveDown(int row) {
        // The last row cannot move down: with 4 rows, row 3 is returned unchanged and no event
        // fires.
        if (row < getRowCount() - 1) {
            int nextRow = row + 1;
            rows.add(nextRow, rows.remove(row));
            fireTableDataChanged();
            return nextRow;
        }
        return row;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public Class getColumnClass(int column) {
        if (column == classColumn) {
            // Reporting Class.class for column 0 lets the table choose a renderer by that type;
            // every other column falls back to Object.
            return Class.class;
        }
        return Object.class;
    }

    public int getRowCount() {
        return rows.size();
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        ActionRow row = (ActionRow)rows.get(rowIndex);
        switch (columnIndex) {
            case classColumn:
                return row.context.getActionClass();
            case 1:
                return row.description;
        }
        // Reached for any column index other than 0 and 1.
        throw new IndexOutOfBoundsException();
    }

    // helper methods

    private String describeAction(ActionContext context) {
        // Builds a throwaway instance through the no-argument constructor only to read its
        // description. Any failure, such as no accessible constructor or a class that is not an
        // AbstractAction, is swallowed and yields the empty description.
        Class clazz = context.getActionClass();
        try {
            AbstractAction action = (AbstractAction)clazz.newInstance();
            return action.getDescription();
        } catch (Exception e) {}
        return emptyDescription;
    }
}
