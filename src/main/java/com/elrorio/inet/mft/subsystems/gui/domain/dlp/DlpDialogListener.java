/*
 * Callback pair that DlpRuleDialog calls from its OK and cancel handlers, passing itself as the
 * argument.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

public interface DlpDialogListener {

    void onOk(DlpRuleDialog dialog);

    void onCancel(DlpRuleDialog dialog);

}
