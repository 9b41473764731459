/*
 * Callbacks that receive the ActionPanel concerned when a drop zone is added, removed, changed or
 * fails.
 */
package com.elrorio.inet.mft.subsystems;

public interface DropZoneListener {

    void onZoneAdded(ActionPanel controller);

    void onZoneRemoved(ActionPanel controller);

    void onZoneChanged(ActionPanel controller);

    void onZoneFailed(ActionPanel zone);
}
