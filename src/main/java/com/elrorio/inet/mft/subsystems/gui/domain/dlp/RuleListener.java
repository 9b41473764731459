/*
 * Notified, with the presenter involved, when a rule is updated or selected.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import com.elrorio.inet.mft.DlpRule;

public interface RuleListener {

    void onRuleUpdated(DlpRulePresenter presenter, DlpRule rule);

    void onRuleSelected(DlpRulePresenter presenter);
    
}
