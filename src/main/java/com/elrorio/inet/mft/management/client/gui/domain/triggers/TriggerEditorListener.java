/*
 * Callbacks for a trigger being added, removed, renamed or changed, each given the ActionDialogs
 * involved; renames also pass the previous name.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

public interface TriggerEditorListener {
    void onTriggerAdded(ActionDialogs dialogs);

    void onTriggerRemoved(ActionDialogs dialogs);

    void onTriggerRenamed(ActionDialogs dialogs, String oldName);

    void onTriggerChanged(ActionDialogs dialogs);
}
