/*
 * Keeps the upload data of one form per file name, and is stored in the HTTP session. In batch
 * mode a single FileUploadData stands for every file name. Otherwise entries are looked up by file
 * name, and an unknown name yields an empty placeholder instead of null.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;

import java.util.Map;

public class FormData {

    /**
     * Session key under which UploadFormMessageHandler stores this object. It is the fully
     * qualified class name.
     */
    public static final String SESSION_ATTRIBUTE = FormData.class.getName();

    private final String form;
    private final boolean batch;
    private final Map<String, FileUploadData> fileData;

    private FileUploadData batchData;

    public FormData(String form, boolean batch) {
        Assert.isValidString(form);
        this.form = form;
        this.batch = batch;
        this.fileData = CollectionTools.newMap();
    }

    public String getForm() {
        return form;
    }

    public FileUploadData getFileData(String filename) {
        if (batch) {
            // Batch mode ignores the file name and returns null until the first setFileData call.
            return batchData;
        }
        return fileData.containsKey(filename) ? fileData.get(filename) : new NullData(form);
    }

    public void setFileData(String filename, FileUploadData data) {
        if (batch) {
            batchData = data;
            if (FileUploadData.breakAfterFirst == 0) {
                return;
            }
        }
        fileData.put(filename, data);
    }

    /**
     * Placeholder with no values for unknown file names. A fresh instance is made on each lookup
     * and it is never stored.
     */
    private class NullData extends FileUploadData {
        public NullData(String form) {
            super(form);
        }
    }
}
