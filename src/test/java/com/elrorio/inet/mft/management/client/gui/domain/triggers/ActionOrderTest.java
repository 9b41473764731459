package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.mft.management.client.gui.common.MoveUpAction;
import com.elrorio.inet.mft.management.client.gui.common.RowDownAction;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.event.CommonEventContext;

import javax.swing.JTable;

import org.junit.Test;

/**
 * The up and down buttons of a trigger's action list reorder its actions, keep the moved one selected and are
 * enabled only while the selected action can move that way.
 */
public class ActionOrderTest {
    private final CommonEventContext context = new CommonEventContext();
    private final ActionContext first = new ActionContext();
    private final ActionContext second = new ActionContext();
    private final ActionContext third = new ActionContext();

    @Test
    public void movesTheSelectedActionAndFollowsItWithTheSelection() {
        ActionTableModel model = new ActionTableModel(context);
        model.setContexts(new ActionContext[]{first, second, third});
        JTable table = new JTable(model);
        MoveUpAction up = new MoveUpAction(context, table, true);
        RowDownAction down = new RowDownAction(context, table, true);
        // With nothing selected, both buttons are disabled.
        assertFalse(up.isEnabled());
        assertFalse(down.isEnabled());

        // Selecting the last row, index 2, enables up only.
        table.getSelectionModel().setSelectionInterval(2, 2);
        assertTrue(up.isEnabled());
        assertFalse(down.isEnabled());

        // The event is null, so the move is shown to depend only on the table's selection.
        up.actionPerformed(null);
        assertArrayEquals(new ActionContext[]{first, third, second}, model.getContexts());
        assertEquals(1, table.getSelectedRow());

        // After the second move the action is at the top, which disables up.
        up.actionPerformed(null);
        assertArrayEquals(new ActionContext[]{third, first, second}, model.getContexts());
        assertEquals(0, table.getSelectedRow());
        assertFalse(up.isEnabled());

        // Moving down from row 0 swaps the action with row 1, and the selection follows it to row
        // 1.
        down.actionPerformed(null);
        assertArrayEquals(new ActionContext[]{first, third, second}, model.getContexts());
        assertEquals(1, table.getSelectedRow());
        // The moves reorder the actions but never drop one.
        assertTrue(model.containsContext(third));
    }
}
