package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Asks the bound resource kinds for the form that edits a resource; {@link #buildForm()} fails with a
 * {@link com.elrorio.util.event.HandleException} when no kind knows it.
 */
public class ResourceFormBuilder extends AbstractEvent {
    private final ResourceDescriptor descriptor;
    private ResourceEditor panel;

    public ResourceFormBuilder(EventContext context, ResourceDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    public ResourceEditor getProvider() {
        return panel;
    }

    public void setPanel(ResourceEditor panel) {
        Assert.notNull(panel);
        this.panel = panel;
        setHandled();
    }

    public ResourceFormBuilder buildForm() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ResourceFormBuilderListener) handler).addEditorPanel(this);
    }
}
