/*
 * Callbacks for a DropZoneDialog2 being selected or deselected, each passing that dialog.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

public interface SelectionListener {

    void selected(DropZoneDialog2 dropZoneDialog2);

    void deselected(DropZoneDialog2 dropZoneDialog2);

}
