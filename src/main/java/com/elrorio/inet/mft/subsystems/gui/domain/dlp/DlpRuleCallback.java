/*
 * Callbacks that DlpDialogs uses to report how each dialog ended or was answered.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import com.elrorio.inet.mft.DlpRule;

public interface DlpRuleCallback {

    void onDialogClosed();

    void removeRule(DlpRule selectedRule);

    void onConfirmCancelled();
}
