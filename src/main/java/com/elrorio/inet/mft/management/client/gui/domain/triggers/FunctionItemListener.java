/*
 * Item listener that asks the selector's owning panel to refresh its values whenever the selection
 * changes, whatever the event says.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class FunctionItemListener implements ItemListener
{

    // attributes

    final ConditionPanel owner;
    final FunctionSelectorPanel selector;

    // constructors

    FunctionItemListener(FunctionSelectorPanel selector, ConditionPanel owner) {
        this.selector = selector;
        this.owner = owner;
    }

    // ItemListener implementation

    public void itemStateChanged(ItemEvent event) {
        // The refresh goes through the selector's own owner reference, not through this listener's
        // owner field.
        selector.owner.refreshValues();
    }
}
