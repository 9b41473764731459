package com.elrorio.inet.mft.subsystems;

public interface DropZoneListener {

    void onZoneAdded(DropZoneController controller);

    void onZoneRemoved(DropZoneController controller);

    void onZoneChanged(DropZoneController controller);

    void onZoneFailed(DropZoneController zone);
}
