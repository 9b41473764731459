/*
 * Callbacks for rule table events: the table being created, and a row being inserted or updated at
 * a given index.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

public interface TableListener {
    void onCreate(FailoverRulesPanel owner);
    void onInsert(FailoverRulesPanel owner, int index);
    void onUpdate(FailoverRulesPanel owner, int index);
}
