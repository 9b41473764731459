package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Shows the rows of a base model sorted by one column (texts regardless of case, empty cells lowest); a click on
 * a column's header cycles it through ascending, descending and unsorted.
 */
public class SortableTableModel extends AbstractTableModel implements TableModelListener {
    /**
     * These values multiply the comparator's result, so DESCENDING reverses the order. NOT_SORTED
     * is never used for sorting.
     */
    public static final int DESCENDING = -1;
    public static final int NOT_SORTED = 0;
    public static final int ASCENDING = 1;

    private final TableModel base;
    /**
     * -1 means no column; it is reset to -1 whenever the status becomes NOT_SORTED.
     */
    private int sortingColumn = -1;
    private int sortingStatus = NOT_SORTED;
    /**
     * Maps each view row to its row in the base model; sort() rebuilds it in full.
     */
    private Integer[] viewToBase;

    public SortableTableModel(TableModel base, JTableHeader header) {
        Assert.notNull(base);
        this.base = base;
        base.addTableModelListener(this);
        if (header != null) {
            header.addMouseListener(new HeaderListener(header));
        }
        // The mapping is built at once so that getRowCount is valid before any event arrives.
        sort();
    }

    public TableModel getBase() {
        return base;
    }

    /**
     * Converts a view row, such as a selected row, to its row in the base model.
     */
    public int getBaseIndex(int row) {
        return viewToBase[row];
    }

    public void setSortingStatus(int column, int status) {
        // The column is forgotten when sorting is turned off, so the next click on that header
        // starts again with ascending.
        sortingColumn = status == NOT_SORTED ? -1 : column;
        sortingStatus = status;
        sort();
        fireTableDataChanged();
    }

    public int getRowCount() {
        return viewToBase.length;
    }

    public int getColumnCount() {
        return base.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return base.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return base.getColumnClass(column);
    }

    public Object getValueAt(int row, int column) {
        return base.getValueAt(viewToBase[row], column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return base.isCellEditable(viewToBase[row], column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        base.setValueAt(value, viewToBase[row], column);
    }

    /**
     * Any change in the base model re-sorts all rows and is reported as a change of every row,
     * because changed rows may have moved. A header change is passed on as HEADER_ROW, which tells
     * a table the structure changed.
     */
    public void tableChanged(TableModelEvent event) {
        sort();
        fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW == event.getFirstRow()
                ? TableModelEvent.HEADER_ROW : 0, Integer.MAX_VALUE));
    }

    private void sort() {
        // The sort starts from the identity order, so an unsorted view shows the base order.
        Integer[] rows = new Integer[base.getRowCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = i;
        }
        // A column out of range, e.g. after the base model lost columns, leaves the rows unsorted
        // instead of failing.
        if (sortingStatus != NOT_SORTED && sortingColumn >= 0 && sortingColumn < base.getColumnCount()) {
            // Sorting an object array is stable, so rows with equal values keep their base order
            // in both directions.
            Arrays.sort(rows, new RowComparator());
        }
        viewToBase = rows;
    }

    private final class RowComparator implements Comparator<Integer> {
        @SuppressWarnings("unchecked")
        public int compare(Integer row1, Integer row2) {
            Object o1 = base.getValueAt(row1, sortingColumn);
            Object o2 = base.getValueAt(row2, sortingColumn);
            int result;
            // Nulls compare lowest: null against "a" gives -1, so nulls come first when ascending
            // and last when descending.
            if (o1 == null || o2 == null) {
                result = o1 == o2 ? 0 : o1 == null ? -1 : 1;
            } else if (o1 instanceof String && o2 instanceof String) {
                result = ((String) o1).compareToIgnoreCase((String) o2);
            } else if (o1 instanceof Comparable && o1.getClass().isInstance(o2)) {
                result = ((Comparable<Object>) o1).compareTo(o2);
            } else {
                // E.g. Integer 10 against String "9" compares "10" with "9", so 10 comes first.
                result = o1.toString().compareToIgnoreCase(o2.toString());
            }
            return sortingStatus * result;
        }
    }

    private final class HeaderListener extends MouseAdapter {
        private final JTableHeader header;

        HeaderListener(JTableHeader header) {
            this.header = header;
        }

        @Override
        public void mouseClicked(MouseEvent event) {
            // A click outside any column gives -1.
            int viewColumn = header.columnAtPoint(event.getPoint());
            if (viewColumn == -1) {
                return;
            }
            // Converts the view column to the model column, so sorting follows the right column
            // after the user drags columns around.
            int column = header.getColumnModel().getColumn(viewColumn).getModelIndex();
            // A new column starts with ascending; clicking the same column again goes ascending,
            // then descending, then unsorted.
            int status = column != sortingColumn ? ASCENDING
                    : sortingStatus == ASCENDING ? DESCENDING : NOT_SORTED;
            setSortingStatus(column, status);
        }
    }
}
