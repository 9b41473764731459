/*
 * Groups several settings steps so they act as one step inside a parent chain or sequence. attach,
 * open, save and close each rebuild a queue from the full list and start the first child. Each
 * child callback runs the next queued child, and once the queue is empty the matching callback
 * goes up to the listener from attach, with this sequence as the step. Detached, rejected and
 * saved reports are forwarded upward at once without advancing.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class SettingsStepSequence implements SettingsStep, SettingsStepListener
{
    private final List<SettingsStep> steps;
    private Queue<SettingsStep> pending;
    private SettingsStepListener listener;

    public SettingsStepSequence(SettingsStep... steps)
    {
        this.steps = CollectionTools.list(steps);
    }

    /**
     * The listener must be non-null and is kept for all later phases, so open, save and close
     * expect attach to have run first.
     */
    public void attach(SettingsStepListener settingsSettingsStepListener)
    {
        Assert.notNull(settingsSettingsStepListener);
        listener = settingsSettingsStepListener;
        resetPending();
        runNextAttach();
    }

    public void open()
    {
        resetPending();
        runNextOpen();
    }

    public void save()
    {
        resetPending();
        runNextSave();
    }

    public void close()
    {
        resetPending();
        runNextClose();
    }

    public void stepAttached(SettingsStep settingsstep)
    {
        if(pending.isEmpty())
        {
            listener.stepAttached(this);
            // Returns unless SettingsDialog.enabled is set.
            if(!SettingsDialog.enabled)
                return;
        }
        runNextAttach();
    }

    public void stepDetached(SettingsStep settingsstep)
    {
        listener.stepDetached(this);
    }

    /**
     * A child's acceptance advances by opening the next child; acceptance goes upward only after
     * the last one.
     */
    public void stepAccepted(SettingsStep settingsstep)
    {
        if(pending.isEmpty())
        {
            listener.stepAccepted(this);
            if(!SettingsDialog.enabled)
                return;
        }
        runNextOpen();
    }

    public void stepRejected(SettingsStep settingsstep)
    {
        listener.stepRejected(this);
    }

    /**
     * A child's open report triggers save on the next queued child; the parent hears stepOpened
     * only after the last.
     */
    public void stepOpened(SettingsStep settingsstep)
    {
        if(pending.isEmpty())
        {
            listener.stepOpened(this);
            if(!SettingsDialog.enabled)
                return;
        }
        runNextSave();
    }

    /**
     * Forwarded for every child, so the parent receives one stepSaved per child that reports
     * saving.
     */
    public void stepSaved(SettingsStep settingsstep)
    {
        listener.stepSaved(this);
    }

    public void stepClosed(SettingsStep settingsstep)
    {
        if(pending.isEmpty())
        {
            listener.stepClosed(this);
            if(!SettingsDialog.enabled)
                return;
        }
        runNextClose();
    }

    /**
     * Copying the list lets each phase walk every child from the first, whatever earlier phases
     * consumed.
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
