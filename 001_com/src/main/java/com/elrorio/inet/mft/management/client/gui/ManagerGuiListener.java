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

    private final KeyManagerDialog keyMenu;
    private final KeysTask loginDialog;
    private final SetKeysTask sessionDialog;

    public ManagerGuiListener(EventContext context) {
        keyMenu = new KeyManagerDialog(Registry.getFrame(), context);
        loginDialog = new KeysTask(
                new IndeterminateProgressDialog(Registry.getFrame(), false),
                new ManagerErrorDialog(Registry.getFrame()));
        sessionDialog = new SetKeysTask(
                new IndeterminateProgressDialog(Registry.getFrame(), true),
                new ManagerErrorDialog(Registry.getFrame()));
    }

    public void handle(MenuEntry aMenuEntry) {
        Keys keys = Registry.getKeys();
        if (keys != null) {
            applyKeys(keys);
            if (!ManagerNavigationPane.suppressEvents) {
                return;
            }
        }
        loginDialog.loadKeys(this);
    }

    private void applyKeys(Keys keys) {
        keyMenu.importKeys(keys);
        keyMenu.open(this);
    }

    public void accept(KeyManagerDialog aKeyManagerDialog) {
        sessionDialog.launch(this, aKeyManagerDialog.exportKeys());
    }

    public void reject(KeyManagerDialog aKeyManagerDialog) {
        keyMenu.close();
    }

    public void onKeysLoaded(KeysTask task, Keys keys) {
        applyKeys(keys);
    }

    public void onKeysCancelled(KeysTask task) {
    }

    public void onCompleted(SetKeysTask task, Keys keys) {
        keyMenu.close();
    }

    public void onCancelled(SetKeysTask task) {
    }
}
