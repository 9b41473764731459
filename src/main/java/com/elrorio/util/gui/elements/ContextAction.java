package com.elrorio.util.gui.elements;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import javax.swing.AbstractAction;

/**
 * An action of a context whose name and description are resources of that context.
 */
public abstract class ContextAction extends AbstractAction {
    protected final EventContext context;

    protected ContextAction(EventContext context, String nameKey, String descriptionKey) {
        // Checked before any use, so a missing context fails here rather than on first action.
        Assert.notNull(context);
        this.context = context;
        // Name and tooltip are resolved once at construction; later changes to the context's
        // resources are not picked up.
        putValue(NAME, new StringResource(context, nameKey).toString());
        putValue(SHORT_DESCRIPTION, new StringResource(context, descriptionKey).toString());
    }

    public EventContext getContext() {
        return context;
    }
}
