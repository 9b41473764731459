/*
 * Actions that DlpRulesPanel forwards from its Add, Edit and Delete buttons, along with the
 * selected rule.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import com.elrorio.inet.mft.DlpRule;

public interface DlpRulesController {

    void addRule();

    void editRule(DlpRule selectedRule);

    void confirmRemoveRule(DlpRule selectedRule);
}
