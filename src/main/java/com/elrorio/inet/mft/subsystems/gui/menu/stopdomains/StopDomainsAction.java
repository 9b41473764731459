/*
 * Wires a menu selection to a background task that stops all domains. create builds that task with
 * a modal indeterminate progress dialog and a manager error dialog, and handle launches it with
 * this action as its listener. Both task callbacks are empty, so the action keeps no state beyond
 * the one task it was given.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.stopdomains;

import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.inet.mft.subsystems.gui.SelectionListener;
import com.elrorio.inet.mft.subsystems.gui.operation.StopAllDomainsListener;
import com.elrorio.inet.mft.subsystems.gui.operation.StopAllDomainsTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.awt.Component;

public class StopDomainsAction implements SelectionListener, StopAllDomainsListener {

    private final StopAllDomainsTask operation;

    public static StopDomainsAction create(Component owner) {
        // The shortcut's flag here is an int, and any nonzero value counts as set. When it is set,
        // the shared AbstractEvent.toggled flag is inverted, so each such create call flips it
        // again.
        int reversed = StopDomainsShortcut.reversed;
        StopDomainsAction action = new StopDomainsAction(new StopAllDomainsTask(new IndeterminateProgressDialog(owner, true), new ManagerErrorDialog(owner)));
        if (reversed != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
        return action;
    }

    public StopDomainsAction(StopAllDomainsTask operation) {
        // A null task is rejected here so that handle never needs to check for one.
        Assert.notNull(operation);
        this.operation = operation;
    }

    @Override
    public void handle(MenuEntry entry) {
        // Each selection relaunches the same task object, passing this action as its listener.
        operation.launch(this);
    }

    @Override
    public void onCompleted(StopAllDomainsTask stopAllDomainsTask) {
    }

    @Override
    public void onCancelled(StopAllDomainsTask stopAllDomainsTask) {
    }
}
