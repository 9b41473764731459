/*
 * Declares one callback, onFileDownloaded, taking the affected File.
 */
package com.elrorio.inet.mft.workflow.actions;

import java.io.File;

public interface FileDownloadListener {

    public abstract void onFileDownloaded(File file);

}
