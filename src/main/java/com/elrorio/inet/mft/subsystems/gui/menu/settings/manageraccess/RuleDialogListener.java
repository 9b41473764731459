/*
 * Receives IPAccessRuleDialog's OK as onConfirm and its Cancel as onCancel, each with the dialog
 * itself.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

public interface RuleDialogListener {
    void onConfirm(IPAccessRuleDialog source);

    void onCancel(IPAccessRuleDialog source);
}
