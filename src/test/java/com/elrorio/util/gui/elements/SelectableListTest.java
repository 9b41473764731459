package com.elrorio.util.gui.elements;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.SelectableElement;

import org.junit.Test;

public class SelectableListTest {
    @Test
    public void marksAndReportsTheCheckedElements() {
        SelectableList<String> list = new SelectableList<String>(new String[]{"a", "b", "c"}, false);
        list.setSelected(new Object[]{"c", "a"});
        // Selected elements come back in list order, not in the order they were passed.
        assertArrayEquals(new String[]{"a", "c"}, list.getSelected());
        assertArrayEquals(new String[]{"b"}, list.getUnselected());
        list.setUnselected(new Object[]{"a"});
        assertArrayEquals(new String[]{"b", "c"}, list.getSelected());
        // Row 1 is "b"; onSelect toggles it off.
        list.onSelect(1);
        assertArrayEquals(new String[]{"c"}, list.getSelected());
    }

    @Test
    public void movesRowsWithinTheList() {
        SelectableList<String> list = new SelectableList<String>(new String[]{"a", "b", "c"}, true);
        RowList rows = (RowList) list.getModel();
        // At the top moveUp leaves the row at 0; moveDown returns the new index, and at the bottom
        // it stays 2.
        assertEquals(0, rows.moveUp(0));
        assertEquals(2, rows.moveDown(1));
        assertEquals(2, rows.moveDown(2));
        assertArrayEquals(new String[]{"a", "c", "b"}, list.get());
    }

    @Test
    public void togglesOnlyWhenTheChangeIsAllowed() {
        SelectableList<String> list = new SelectableList<String>(new String[]{"a", "b"}, true);
        SelectableListListener guard = new SelectableListListener(list) {
            @Override
            protected boolean changeAllowed(SelectableElement element) {
                return !"a".equals(element.getValue());
            }
        };
        // Built with true, both rows start selected; the veto keeps "a" selected and toggle
        // returns false, while row 1 clears "b".
        assertFalse(guard.toggle(0));
        assertEquals(true, guard.toggle(1));
        assertArrayEquals(new String[]{"a"}, list.getSelected());
    }
}
