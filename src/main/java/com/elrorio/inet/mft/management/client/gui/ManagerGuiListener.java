/*
 * Connects a menu selection to the key manager dialog. Keys come from the registry when present,
 * or are fetched by KeysTask, which reports back through onKeysLoaded; they are then imported into
 * the dialog and it is opened. Accepting the dialog sends the exported keys through SetKeysTask,
 * and the dialog closes when that task reports completion or when the user rejects it. Cancelling
 * either task leaves everything unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.Keys;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.gui.SelectionListener;
import com.elrorio.inet.mft.subsystems.gui.menu.keymanager.KeyManagerDialog;
import com.elrorio.inet.mft.subsystems.gui.menu.keymanager.KeyManagerListener;
import com.elrorio.inet.mft.subsystems.gui.operation.KeysListener;
import com.elrorio.inet.mft.subsystems.gui.operation.KeysTask;
import com.elrorio.inet.mft.subsystems.gui.operation.SetKeysListener;
import com.elrorio.inet.mft.subsystems.gui.operation.SetKeysTask;
import com.elrorio.util.event.EventContext;

public class ManagerGuiListener implements SelectionListener, KeyManagerListener, KeysListener, SetKeysListener {

    private final KeyManagerDialog keyManagerDialog;
    private final KeysTask keysTask;
    private final SetKeysTask setKeysTask;

    /**
     * Each task gets its own progress and error dialogs, all parented to the registry's main
     * frame.
     */
    public ManagerGuiListener(EventContext context) {
        keyManagerDialog = new KeyManagerDialog(Registry.getFrame(), context);
        keysTask = new KeysTask(
                new IndeterminateProgressDialog(Registry.getFrame(), false),
                new ManagerErrorDialog(Registry.getFrame()));
        setKeysTask = new SetKeysTask(
                new IndeterminateProgressDialog(Registry.getFrame(), true),
                new ManagerErrorDialog(Registry.getFrame()));
    }

    /**
     * Keys already held by the registry are shown without a load; otherwise keysTask fetches them
     * and calls onKeysLoaded.
     */
    public void handle(MenuEntry aMenuEntry) {
        Keys keys = Registry.getKeys();
        if (keys != null) {
            applyKeys(keys);
            if (!ManagerNavigationPane.suppressEvents) {
                return;
            }
        }
        keysTask.loadKeys(this);
    }

    /**
     * Import comes before open so the dialog shows the current keys as soon as it appears.
     */
    private void applyKeys(Keys keys) {
        keyManagerDialog.importKeys(keys);
        keyManagerDialog.open(this);
    }

    /**
     * The dialog stays open while the keys are saved; onCompleted closes it only after the save
     * succeeds.
     */
    public void accept(KeyManagerDialog aKeyManagerDialog) {
        setKeysTask.launch(this, aKeyManagerDialog.exportKeys());
    }

    public void reject(KeyManagerDialog aKeyManagerDialog) {
        keyManagerDialog.close();
    }

    public void onKeysLoaded(KeysTask task, Keys keys) {
        applyKeys(keys);
    }

    /**
     * A cancelled load opens nothing, and the dialog stays in whatever state it was in.
     */
    public void onKeysCancelled(KeysTask task) {
    }

    public void onCompleted(SetKeysTask task, Keys keys) {
        keyManagerDialog.close();
    }

    public void onCancelled(SetKeysTask task) {
    }
}
