package com.elrorio.inet.mft.transport.web.multipart;

import java.io.IOException;
import java.io.InputStream;

/**
 * A file sent in a multipart (form upload) request.
 */
public interface MultipartFile {

    /** The file's name as the client sent it, without a path. */
    String getName();

    /** The name of the form field that carried the file. */
    String getFieldName();

    /**
     * Length in bytes; zero exactly when isEmpty is true.
     */
    long getSize();

    boolean isEmpty();

    String getContentType();

    /**
     * Loads the whole content into memory at once.
     */
    byte[] getBytes() throws IOException;

    InputStream getInputStream() throws IOException;

    /** Drops the file's temporary storage. */
    void delete();
}
