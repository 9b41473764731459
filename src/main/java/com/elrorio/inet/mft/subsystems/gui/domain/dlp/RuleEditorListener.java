/*
 * Callback contract that receives the editor and the saved rule, or the editor alone on cancel.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import com.elrorio.inet.mft.DlpRule;

public interface RuleEditorListener {

    void onRuleSaved(DlpRuleEditor editor, DlpRule rule);

    void onRuleCancelled(DlpRuleEditor editor);

}
