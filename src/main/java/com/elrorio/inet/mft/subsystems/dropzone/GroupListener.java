/*
 * Callbacks for a group being added or removed, each passing a DropZonePurgeTask.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

public interface GroupListener {

    void groupAdded(DropZonePurgeTask task);

    void groupRemoved(DropZonePurgeTask task);

}
