/*
 * Two callbacks that take a DeleteDropZoneTask; the update callback also takes a zone name.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

public interface DropZoneNotifier {
    void onUpdate(DeleteDropZoneTask deleteDropZoneTask, String name);

    void onAdd(DeleteDropZoneTask deleteDropZoneTask);
}
