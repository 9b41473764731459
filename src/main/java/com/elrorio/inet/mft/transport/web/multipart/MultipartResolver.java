package com.elrorio.inet.mft.transport.web.multipart;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

/**
 * Tells multipart requests and parses them into a {@link MultipartHttpServletRequest}.
 */
public interface MultipartResolver {

    /** The largest request body taken, in bytes; -1 for no limit. */
    void setMaxUploadSize(long maxUploadSize);

    /** The folder where uploaded files larger than the memory threshold are kept. */
    void setUploadTempDir(File uploadTempDir);

    boolean isMultipart(HttpServletRequest request);

    /**
     * Call cleanupMultipart on the result when done, to free the files' storage.
     */
    MultipartHttpServletRequest resolveMultipart(HttpServletRequest request) throws MultipartException;

    /** Frees what the parse kept, such as the uploaded files' temporary storage. */
    void cleanupMultipart(MultipartHttpServletRequest request);
}
