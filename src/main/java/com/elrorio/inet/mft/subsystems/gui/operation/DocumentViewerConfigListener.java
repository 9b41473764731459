/*
 * Callbacks that a DocumentViewerConfigTask calls when it completes or when it is cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface DocumentViewerConfigListener {

    void onCompleted(DocumentViewerConfigTask documentViewerConfigTask);

    void onCancelled(DocumentViewerConfigTask documentViewerConfigTask);
}
