package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects from every bound resource kind the empty form that a new resource is made with.
 */
public class DefaultPanelHost extends AbstractEvent {
    public static boolean controlFlag;

    private final List<ResourceEditor> panels = new ArrayList<ResourceEditor>();

    public DefaultPanelHost(EventContext context) {
        super(context);
    }

    public void setPanel(ResourceEditor panel) {
        Assert.notNull(panel);
        panels.add(panel);
    }

    public ResourceEditor[] getPanels() {
        return panels.toArray(new ResourceEditor[panels.size()]);
    }

    public DefaultPanelHost process() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((DefaultPanelHostListener) handler).addNewPanel(this);
    }
}
