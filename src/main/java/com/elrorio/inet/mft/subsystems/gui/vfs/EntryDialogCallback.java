/*
 * Receives events from a DescriptorForm: open, save, add, DLP and variable requests, and whether
 * the form was applied or cancelled. Each method gets the form that raised the event.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

public interface EntryDialogCallback {

    public void onOpen(DescriptorForm descriptorForm);

    public void onSave(DescriptorForm descriptorForm);

    public void onDlpEditRequested(DescriptorForm descriptorForm);

    public void onAdd(DescriptorForm descriptorForm);

    public void onVariableRequested(DescriptorForm descriptorForm);

    public void onFormApplied(DescriptorForm descriptorForm);

    public void onFormCancelled(DescriptorForm descriptorForm);
}
