/*
 * A callback that receives a DeleteDlpRuleTask's outcome, with the rule passed along on success.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.DlpRule;

public interface DlpRuleListener {

    void onFailure(DeleteDlpRuleTask task);

    void onSuccess(DeleteDlpRuleTask task, DlpRule rule);
}
