package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.workflow.TriggerErrorEvent;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ErrorEventSelectionListener
    implements ItemListener
{

    public void itemStateChanged(ItemEvent e)
    {
        boolean enable = !owner.eventTypeComboBox.getSelectedItem().equals(TriggerErrorEvent.class);
        owner.eventOptionCheckBox.setEnabled(enable);
        boolean selected = owner.eventOptionCheckBox.isSelected();
        owner.eventOptionCheckBox.setSelected(selected && enable);
    }

    final TriggerInfoStep owner;

    private ErrorEventSelectionListener(TriggerInfoStep owner)
    {
        super();
        this.owner = owner;
    }

    ErrorEventSelectionListener(TriggerInfoStep owner, AccessMarker marker)
    {
        this(owner);
    }

}
