/*
 * A JPanel that carries an EventContext, which is checked for null when the panel is built. The
 * shorter constructors default to a FlowLayout, double buffering, or both. getInfo returns null
 * here and can be overridden by subclasses.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.awt.FlowLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public class ContextPanel extends JPanel {

    protected final EventContext context;

    public static int loopGuard;

    public ContextPanel(EventContext context) {
        this(new FlowLayout(), true, context);
    }

    public ContextPanel(boolean isDoubleBuffered, EventContext context) {
        this(new FlowLayout(), isDoubleBuffered, context);
    }

    public ContextPanel(LayoutManager layoutManager, EventContext context) {
        this(layoutManager, true, context);
    }

    public ContextPanel(LayoutManager layoutManager, boolean isDoubleBuffered, EventContext context) {
        super(layoutManager, isDoubleBuffered);
        Assert.notNull(context);
        this.context = context;
    }

    public EventContext getContext() {
        return context;
    }

    public String getInfo() {
        return null;
    }
}
