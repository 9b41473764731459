/*
 * Runs the account-template dialog for a caller. load and loadTemplate store the caller's
 * TemplateListener, clear the form, fill it from an AccountTemplate if one is given, and open the
 * dialog with this presenter as its controller. The dialog reports confirm, cancel and browse back
 * here. Confirm and cancel close the dialog and pass the result to the stored listener. Browse
 * opens the VariableChooser, and the chosen variable is wrapped by TextReplacements and handed to
 * the dialog. A listener must be stored by one of the load methods before the dialog calls back.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import com.elrorio.inet.mft.subsystems.TextReplacements;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableChangeListener;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableChooser;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;

public class AccountTemplatePresenter implements TemplateDialogListener, VariableChangeListener {

    private final TemplateDialog dialog;
    private final VariableChooser variables;

    /**
     * Replaced on each load call, so only the most recent caller is told about confirm or cancel.
     */
    private TemplateListener listener;

    /**
     * Both collaborators are required and fixed for the presenter's lifetime, so one dialog
     * instance is reused across loads.
     */
    public AccountTemplatePresenter(TemplateDialog dialog, VariableChooser variables) {
        Assert.notNull(dialog);
        this.dialog = dialog;

        Assert.notNull(variables);
        this.variables = variables;
    }

    public void load(TemplateListener listener) {
        Assert.notNull(listener);

        this.listener = listener;
        clearForm();
        dialog.open(this);
    }

    public void loadTemplate(TemplateListener listener, AccountTemplate template) {
        Assert.notNull(listener);

        this.listener = listener;
        // Clearing first resets the fields that fillForm does not touch, such as the option check
        // box.
        clearForm();
        fillForm(template);
        dialog.open(this);
    }

    public void onConfirm(TemplateDialog dialog) {
        dialog.close();

        listener.onTemplateConfirmed(this, null);
    }

    public void onCancel(TemplateDialog dialog) {
        dialog.close();

        listener.onTemplateCancelled(this);
    }

    public void onBrowse(TemplateDialog dialog) {
        variables.open(this, TextReplacements.tokenSet1);
    }

    public void onVariableSelected(VariableChooser variableChooser, String value) {
        // The variable is wrapped before the dialog passes it to its current insertion target.
        dialog.applyFilter(TextReplacements.wrapPattern(value));
    }

    public void onVariableCancelled(VariableChooser variableChooser) {
    }

    private void clearForm() {
        dialog.setName("");
        dialog.setUsername("");
        dialog.setOptionSelected(false);
        dialog.setGroupEnabled(false);
        dialog.setSelectedKeys(new String[0]);
        dialog.setOwner("");
        dialog.setPhoneCode("");
        dialog.setPhoneNumber("");
    }

    private void fillForm(AccountTemplate template) {
        dialog.setName(template.getName());
        dialog.setUsername(template.getUsername());
        // The template's owner goes to the group combo box, and its email address goes to the
        // owner field.
        dialog.setGroup(template.getOwner());
        dialog.setSelectedKeys(template.getBindedKeys());
        dialog.setOwner(template.getEmailAddress());
        // Without a phone, the phone fields keep the empty text set by clearForm.
        if (template.getPhone() != null) {
            dialog.setPhoneCode(template.getPhone().getCode());
            dialog.setPhoneNumber(template.getPhone().getNumber());
        }
    }
}
