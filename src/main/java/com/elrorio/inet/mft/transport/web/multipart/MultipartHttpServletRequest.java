package com.elrorio.inet.mft.transport.web.multipart;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A multipart request: its form fields are its parameters, its files are had by field name.
 */
public interface MultipartHttpServletRequest extends HttpServletRequest {

    Iterator<String> getFieldNames();

    MultipartFile getFile(String fieldName);

    MultipartFile[] getFileValues(String fieldName);

    /**
     * Maps each field name to all files sent under it; one field may carry several files.
     */
    Map<String, MultipartFile[]> getFileMap();
}
