package com.elrorio.util.gui.elements;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;

import javax.swing.AbstractAction;

/**
 * An action whose name is a resource of the given bundle.
 */
public abstract class ApplicationAction extends AbstractAction {
    /**
     * Set once in the constructor and never null, so subclasses can read further texts from it.
     */
    protected final Resources resources;

    protected ApplicationAction(Resources resources, String nameKey) {
        Assert.notNull(resources);
        this.resources = resources;
        // The name is looked up once here and is not refreshed if the bundle changes later.
        putValue(NAME, resources.getString(nameKey));
    }
}
