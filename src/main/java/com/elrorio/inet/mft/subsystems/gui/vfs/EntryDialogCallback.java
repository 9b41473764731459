package com.elrorio.inet.mft.subsystems.gui.vfs;

public interface EntryDialogCallback {

    public void onOpen(DescriptorForm descriptorForm);

    public void onSave(DescriptorForm descriptorForm);

    public void onClose(DescriptorForm descriptorForm);

    public void onAdd(DescriptorForm descriptorForm);

    public void onEdit(DescriptorForm descriptorForm);

    public void onRemove(DescriptorForm descriptorForm);

    public void onReset(DescriptorForm descriptorForm);
}
