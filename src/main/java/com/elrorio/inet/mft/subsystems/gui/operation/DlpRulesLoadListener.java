/*
 * Callback pair through which DlpRulesLoadTask reports either the loaded DLP rule list or a
 * cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.DlpRule;

import java.util.List;

public interface DlpRulesLoadListener {
	void onCancelled(DlpRulesLoadTask dlpRulesLoad);
	void onCompleted(DlpRulesLoadTask dlpRulesLoad, List<DlpRule> dlpRules);
}
