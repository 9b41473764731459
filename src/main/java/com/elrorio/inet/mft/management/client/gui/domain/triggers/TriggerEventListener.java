/*
 * Callbacks for creating, editing, deleting, enabling and disabling triggers, each given the
 * TriggerSettingsPanel involved.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

public interface TriggerEventListener {
    void onCreate(TriggerSettingsPanel panel);
    void onEdit(TriggerSettingsPanel panel);
    void onDelete(TriggerSettingsPanel panel);
    void onEnable(TriggerSettingsPanel panel);
    void onDisable(TriggerSettingsPanel panel);
}
