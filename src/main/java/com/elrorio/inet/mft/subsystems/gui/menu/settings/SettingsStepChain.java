/*
 * Serves as menu handler, dialog listener and step listener for a list of SettingsStep objects,
 * driving them one at a time through a queue. Each phase rebuilds the queue from the full list and
 * calls the head step, and each step callback calls the next one. handle starts attaching,
 * accepted starts open calls and cancelled starts close calls. An empty queue shows the dialog in
 * stepAttached, starts saving in stepAccepted, and closes the dialog in stepOpened and stepClosed.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings;

import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.inet.mft.subsystems.gui.SelectionListener;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class SettingsStepChain implements SelectionListener, SettingsStepListener, SettingsDialogListener
{
    private final SettingsDialog dialog;
    private final List<SettingsStep> steps;
    private Queue<SettingsStep> pending;

    public SettingsStepChain(SettingsDialog dialog, SettingsStep... steps)
    {
        this.dialog = dialog;
        this.steps = CollectionTools.list(steps);
    }

    public void handle(MenuEntry menuItem)
    {
        resetPending();
        runNextAttach();
    }

    public void accepted(SettingsDialog settingsDialog)
    {
        resetPending();
        runNextOpen();
    }

    public void cancelled(SettingsDialog settingsDialog)
    {
        resetPending();
        runNextClose();
    }

    /**
     * An empty queue means the last step has attached, so the modal dialog is shown and blocks
     * here. The method then returns unless SettingsDialog.enabled is set.
     */
    public void stepAttached(SettingsStep settingsStep)
    {
        if(pending.isEmpty())
        {
            dialog.show(this);
            if(!SettingsDialog.enabled)
                return;
        }
        runNextAttach();
    }

    public void stepDetached(SettingsStep settingsstep)
    {
    }

    /**
     * After the last step accepts, the queue is refilled and saving starts again from the first
     * step.
     */
    public void stepAccepted(SettingsStep settingsStep)
    {
        if(pending.isEmpty())
        {
            resetPending();
            runNextSave();
            if(!SettingsDialog.enabled)
                return;
        }
        runNextOpen();
    }

    public void stepRejected(SettingsStep settingsstep)
    {
    }

    /**
     * A step's open report moves on by saving the next queued step; after the last one the dialog
     * is closed.
     */
    public void stepOpened(SettingsStep settingsStep)
    {
        if(pending.isEmpty())
        {
            dialog.close();
            if(!SettingsDialog.enabled)
                return;
        }
        runNextSave();
    }

    public void stepSaved(SettingsStep settingsstep)
    {
    }

    public void stepClosed(SettingsStep settingsStep)
    {
        if(pending.isEmpty())
        {
            dialog.close();
            if(!SettingsDialog.enabled)
                return;
        }
        runNextClose();
    }

    /**
     * The new step takes part from the next phase onward, because each phase copies the list when
     * it starts.
     */
    public void addStep(SettingsStep settingsStep)
    {
        Assert.notNull(settingsStep);
        steps.add(settingsStep);
    }

    /**
     * Queue.remove throws NoSuchElementException on an empty queue, so with no steps handle,
     * accepted and cancelled would throw.
     */
    private void resetPending()
    {
        pending = new LinkedList<>(steps);
    }

    private void runNextAttach()
    {
        pending.remove().attach(this);
    }

    private void runNextOpen()
    {
        pending.remove().open();
    }

    private void runNextSave()
    {
        pending.remove().save();
    }

    private void runNextClose()
    {
        pending.remove().close();
    }
}
