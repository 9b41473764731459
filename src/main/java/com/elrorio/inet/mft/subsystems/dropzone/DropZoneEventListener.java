/*
 * Callbacks a dialog uses to report add, edit and name-selection actions.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

public interface DropZoneEventListener {
    void onAdd(DropZoneDialog dialog);

    void onEdit(DropZoneDialog dialog);

    void onSelect(DropZoneDialog dialog, String name);
}
