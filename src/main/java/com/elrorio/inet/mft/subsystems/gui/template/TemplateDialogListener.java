package com.elrorio.inet.mft.subsystems.gui.template;

/**
 * Receives the template dialog's buttons.
 */
public interface TemplateDialogListener {

    /**
     * Each callback passes the dialog, so one listener can serve several dialogs.
     */
    void onConfirm(TemplateDialog dialog);

    void onCancel(TemplateDialog dialog);

    void onBrowse(TemplateDialog dialog);

}
