/*
 * Callback contract through which a RuleEditorDialog reports OK and Cancel to its owner.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

public interface DialogListener {

    void onOk(RuleEditorDialog dialog);

    void onCancel(RuleEditorDialog dialog);

}
