/*
 * Base for tabbed panels that carry a display name and a numeric id drawn from a sequence shared
 * by all instances when each one is built.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.TreeItem;

public abstract class IdentifiedTabPanel extends TabbedContextPanel implements Identifiable, PopupMenuOwner, TreeItem, Destroyable {

    private static Sequence idSequence = new Sequence(0L, 2147483647L);

    protected final String name;
    protected final String uniqueId;

    protected IdentifiedTabPanel(EventContext context, String name) {
        super(context);

        Assert.notNull(name);

        this.name = name;
        // The id is the sequence's next value written in decimal, so each panel built gets its own
        // id string.
        this.uniqueId = Long.toString(idSequence.nextValue());
    }

    public String getPanelName() {
        return name;
    }

    public String getId() {
        return uniqueId;
    }

    /**
     * Does nothing here; subclasses may override it to release their own state.
     */
    public void destroy() {
    }
	public static int panelFlag;
}
