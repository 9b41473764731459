/*
 * Wires a menu selection to a background task that starts all domains. create builds that task
 * with a modal indeterminate progress dialog and a manager error dialog, and handle launches it
 * with this action as its listener. Both task callbacks are empty, so the action keeps no state
 * beyond the one task it was given.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.startdomains;

import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.inet.mft.subsystems.gui.SelectionListener;
import com.elrorio.inet.mft.subsystems.gui.operation.StartAllDomainsListener;
import com.elrorio.inet.mft.subsystems.gui.operation.StartAllDomainsTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.awt.Component;

public class StartDomainsAction implements SelectionListener, StartAllDomainsListener {

    private final StartAllDomainsTask operation;

    public static StartDomainsAction create(Component owner) {
        // The shortcut's static flag is read first. When it is set, the shared
        // AbstractEvent.toggled flag is inverted, so each create call made while the flag is set
        // flips it again.
        boolean reversed = StartDomainsShortcut.reversed;
        StartDomainsAction action = new StartDomainsAction(new StartAllDomainsTask(new IndeterminateProgressDialog(owner, true), new ManagerErrorDialog(owner)));
        if (reversed) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
        return action;
    }

    public StartDomainsAction(StartAllDomainsTask operation) {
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
    public void onCompleted(StartAllDomainsTask startAllDomainsTask) {
    }

    @Override
    public void onCancelled(StartAllDomainsTask startAllDomainsTask) {
    }
}
