/*
 * Callback contract through which RuleMessageBox reports how the user closed each message or
 * answered a delete confirmation.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

public interface MessageListener {

    void onInfoDismissed(RuleMessageBox messages);

    void onErrorDismissed(RuleMessageBox messages);

    void onDeleteConfirmed(RuleMessageBox messages);

    void onDeleteDeclined(RuleMessageBox messages);

}
