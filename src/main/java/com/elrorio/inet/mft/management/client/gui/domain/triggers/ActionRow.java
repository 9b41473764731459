package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;

/**
 * One row of the action table: an action's context and its description; rows of the same context are equal.
 */
final class ActionRow {
    final ActionContext context;
    final String description;

    ActionRow(ActionContext context, String description) {
        Assert.notNull(context);
        this.context = context;
        this.description = description;
    }

    @Override
    public boolean equals(Object o) {
        // Only context takes part in equality and hashCode. Rows with the same context but
        // different descriptions collapse in sets and maps.
        return o instanceof ActionRow && context.equals(((ActionRow) o).context);
    }

    @Override
    public int hashCode() {
        return context.hashCode();
    }
}
