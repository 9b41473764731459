/*
 * Keeps the owner's error checkbox in line with its type combo. When TriggerErrorEvent is chosen,
 * the checkbox is disabled and unticked; for any other type it is enabled and keeps its current
 * tick.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.workflow.TriggerErrorEvent;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ErrorEventSelectionListener
    implements ItemListener
{

    public void itemStateChanged(ItemEvent e)
    {
        boolean enable = !owner.typeCombo.getSelectedItem().equals(TriggerErrorEvent.class);
        owner.errorCheck.setEnabled(enable);
        boolean selected = owner.errorCheck.isSelected();
        owner.errorCheck.setSelected(selected && enable);
    }

    final TriggerInfoStep owner;

    private ErrorEventSelectionListener(TriggerInfoStep owner)
    {
        super();
        this.owner = owner;
    }

    /**
     * Package-visible constructor that ignores its AccessMarker argument and delegates to the
     * private one.
     */
    ErrorEventSelectionListener(TriggerInfoStep owner, AccessMarker marker)
    {
        this(owner);
    }

}
