package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Asks the bound resource kinds for the table row of a resource; {@link #handle()} fails with a
 * {@link com.elrorio.util.event.HandleException} when no kind knows it.
 */
public class DescriptorPanelHost extends AbstractEvent {
    private final ResourceDescriptor descriptor;
    private ResourceDescriptorInfo info;

    public DescriptorPanelHost(EventContext context, ResourceDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    public ResourceDescriptorInfo getInfo() {
        return info;
    }

    public void setPanel(ResourceDescriptorInfo info) {
        Assert.notNull(info);
        this.info = info;
        setHandled();
    }

    public DescriptorPanelHost handle() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((DescriptorPanelHostListener) handler).addViewPanel(this);
    }
}
