package com.elrorio.inet.mft.management.client.gui.domain.groups;

import java.awt.event.ActionEvent;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JList;

/**
 * Moves items from one Set-backed JList to another, either the selected item or all items. The two
 * sets are shared with whoever created the action and hold the real contents. After each move both
 * lists are rebuilt from the sets, so their order follows the sets' iteration order. The action
 * disables itself once the source list is empty.
 */
final class MoveItemAction extends AbstractAction
{
    private final boolean moveAll;
    private final Set sourceItems;
    private final JList sourceList;
    private final Set targetItems;
    private final JList targetList;

    public MoveItemAction(String actionName, Set sourceItems, JList sourceList, Set targetItems,
                   JList targetList, boolean moveAll)
    {
        super(actionName);
        this.sourceItems = sourceItems;
        this.sourceList = sourceList;
        this.targetItems = targetItems;
        this.targetList = targetList;
        this.moveAll = moveAll;
    }

    public void actionPerformed(ActionEvent e)
    {
        if (moveAll)
        {
            // addAll before clear; Set semantics drop items the target already holds.
            targetItems.addAll(sourceItems);
            sourceItems.clear();

            sourceList.setListData(sourceItems.toArray());
            targetList.setListData(targetItems.toArray());
            // The action turns itself off when nothing is left to move.
            setEnabled(sourceList.getModel().getSize() > 0);
            return;
        }

        Object selectedValue = sourceList.getSelectedValue();
        // A move with nothing selected does nothing.
        if (selectedValue == null)
        {
            return;
        }

        // The selected value must be an element of sourceItems for the remove to take it out of
        // the source.
        targetItems.add(selectedValue);
        sourceItems.remove(selectedValue);

        sourceList.setListData(sourceItems.toArray());
        targetList.setListData(targetItems.toArray());
        setEnabled(sourceList.getModel().getSize() > 0);
    }
}
