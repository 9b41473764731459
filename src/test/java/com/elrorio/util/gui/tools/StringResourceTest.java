package com.elrorio.util.gui.tools;

import static org.junit.Assert.assertEquals;

import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

import org.junit.Test;

public class StringResourceTest {
    @Test
    public void looksUpTheTextInTheContextAndFormatsIt() {
        EventContext context = new CommonEventContext();
        // With no handler bound, the key itself is the text.
        assertEquals("title", new StringResource(context, "title").toString());
        context.bind(GetStringRequest.class, new GetStringRequest.Handler() {
            public void handle(GetStringRequest request) {
                request.setValue("Delete {0}?");
            }
        });
        // {0} takes the argument, whether given to toString or to the constructor.
        assertEquals("Delete a.txt?", new StringResource(context, "confirm").toString("a.txt"));
        assertEquals("Delete b?", new StringResource(context, "confirm", "b").toString());
    }
}
