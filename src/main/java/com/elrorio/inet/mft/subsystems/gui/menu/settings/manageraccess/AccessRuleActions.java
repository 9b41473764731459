/*
 * Callbacks the rules panel calls for rule changes; edit and the moves pass a row index, delete
 * passes the rule.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

import com.elrorio.inet.mft.security.IPAccessRule;

public interface AccessRuleActions {
    void add();
    void editRule(IPAccessRule rule, int idx);
    void deleteRule(IPAccessRule rule);
    void moveRuleUp(int idx);
    void moveRuleDown(int idx);
}
