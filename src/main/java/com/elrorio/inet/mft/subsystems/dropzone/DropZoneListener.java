/*
 * Callbacks that receive a DropZoneStoreTask when a zone changes, with its descriptor, or is
 * selected.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.mft.DropZoneDescriptor;

public interface DropZoneListener {

    void zoneChanged(DropZoneStoreTask storeTask, DropZoneDescriptor zone);

    void zoneSelected(DropZoneStoreTask storeTask);

}
