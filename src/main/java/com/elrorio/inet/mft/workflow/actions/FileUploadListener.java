/*
 * Declares one callback, onFileUploaded, taking the affected File.
 */
package com.elrorio.inet.mft.workflow.actions;

import java.io.File;

public interface FileUploadListener {

    public abstract void onFileUploaded(File file);

}
