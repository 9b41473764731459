package com.elrorio.util.gui.tools;

import static org.junit.Assert.assertEquals;

import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.StatusEvent;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import org.junit.Test;

public class InformerTest {
    @Test
    public void postsThePanelsInfoWhenTheComponentIsEntered() {
        // This context is built without a name, unlike the named ones in the event tests.
        EventContext context = new CommonEventContext();
        final List<StatusEvent> events = new ArrayList<StatusEvent>();
        context.bind(StatusEvent.class, new StatusEvent.Handler() {
            public void handle(StatusEvent event) {
                events.add(event);
            }
        });
        ContextPanel panel = new ContextPanel(context) {
            @Override
            public String getInfo() {
                return "3 accounts";
            }
        };
        JTable table = new JTable();
        new Informer(panel).registerComponent(table);
        // The entry event is dispatched straight to the table's listeners, so no window or real
        // pointer is needed.
        table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_ENTERED, 0L, 0, 1, 1, 0, false));
        assertEquals(1, events.size());
        // The posted status is the panel's getInfo text, sent as INFO.
        assertEquals("3 accounts", events.get(0).getStatus());
        assertEquals(StatusEvent.INFO, events.get(0).getType());
    }
}
