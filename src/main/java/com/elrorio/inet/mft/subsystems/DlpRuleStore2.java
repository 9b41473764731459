/*
 * Declares lookup, addition and renaming of DLP rules by name; adding and renaming may throw
 * SubsystemException2.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.DlpRule;

import java.util.List;

public interface DlpRuleStore2 {

	List<DlpRule> getDlpRules(String name);

	void addDlpRule(String name, DlpRule dlpRule) throws SubsystemException2;

	void renameDlpRule(String name, String newName) throws SubsystemException2;

}
