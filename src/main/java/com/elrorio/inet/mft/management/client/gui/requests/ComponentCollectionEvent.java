/*
 * Event that gathers ServiceSelector components from every bound handler for a name and a type.
 * Handlers add to a shared list with addComponent, which does not mark the event handled, and
 * callers read the gathered components after dispatch.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.inet.mft.management.client.gui.common.ServiceSelector;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class ComponentCollectionEvent extends AbstractEvent {
    public static boolean sharedFlag;
    private final String name;
    private final Class type;
    private final List components;

    public ComponentCollectionEvent(EventContext context, String name, Class type) {
        super(context);
        boolean sharedFlag = ComponentCollectionEvent.sharedFlag;
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(type);
        this.type = type;
        // The list starts empty, so an event no handler contributed to yields a zero-length array.
        components = new ArrayList();
        if (flipped) {
            ComponentCollectionEvent.sharedFlag = !sharedFlag;
        }
    }

    public String getName() {
        return name;
    }

    public Class getType() {
        return type;
    }

    /**
     * Builds a new array on each call, in the order the components were added.
     */
    public ServiceSelector[] getComponents() {
        return (ServiceSelector[])(components.toArray(new ServiceSelector[components.size()]));
    }

    /**
     * Duplicates are kept; only null is rejected.
     */
    public void addComponent(ServiceSelector component) {
        Assert.notNull(component);
        components.add(component);
    }

    /**
     * Each handler gets a chance to add, and no handled check is made afterwards.
     */
    public ComponentCollectionEvent dispatch() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ComponentCollectionHandler)handler).handle(this);
    }
}
