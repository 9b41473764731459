package com.elrorio.util.gui.tools;

import static org.junit.Assert.assertEquals;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class SortableTableModelTest {
    private final DefaultTableModel base = new DefaultTableModel(
            new Object[][]{{"carol", 3}, {"alice", 10}, {null, 2}, {"Bob", 1}}, new Object[]{"name", "count"});
    private final SortableTableModel model = new SortableTableModel(base, null);

    @Test
    public void sortsByTheChosenColumnAndMapsRowsBack() {
        // Ascending by count gives 1, 2, 3, 10; view row 3 is "alice", base row 1.
        model.setSortingStatus(1, SortableTableModel.ASCENDING);
        assertEquals(1, model.getValueAt(0, 1));
        assertEquals(10, model.getValueAt(3, 1));
        assertEquals(1, model.getBaseIndex(3));

        model.setSortingStatus(0, SortableTableModel.DESCENDING);
        // Descending by name ignores case: carol, Bob, alice; null sorts below every string and
        // lands last, base row 2.
        assertEquals("carol", model.getValueAt(0, 0));
        assertEquals("Bob", model.getValueAt(1, 0));
        assertEquals(null, model.getValueAt(3, 0));
        assertEquals(2, model.getBaseIndex(3));

        // NOT_SORTED restores base order.
        model.setSortingStatus(0, SortableTableModel.NOT_SORTED);
        assertEquals("carol", model.getValueAt(0, 0));
    }

    @Test
    public void keepsSortingWhenTheBaseChanges() {
        model.setSortingStatus(1, SortableTableModel.ASCENDING);
        // The new row is picked up without re-sorting by hand: count 0 goes to view row 0, base
        // row 4.
        base.addRow(new Object[]{"dave", 0});
        assertEquals(5, model.getRowCount());
        assertEquals("dave", model.getValueAt(0, 0));
        assertEquals(4, model.getBaseIndex(0));
        // Edits through the view write to the mapped base row.
        model.setValueAt("eve", 0, 0);
        assertEquals("eve", base.getValueAt(4, 0));
    }
}
