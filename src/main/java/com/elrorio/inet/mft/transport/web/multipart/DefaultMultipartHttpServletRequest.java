/*
 * Wraps a servlet request so that parameter and file lookups are answered from two maps built by a
 * multipart parser rather than from the wrapped request. Both maps are held as read-only views.
 * The single-value getters return the first element of the matching array, and getFileMap copies
 * the file map into a new map on each call. Request methods not overridden here still reach the
 * wrapped request.
 */
package com.elrorio.inet.mft.transport.web.multipart;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class DefaultMultipartHttpServletRequest extends HttpServletRequestWrapper implements MultipartHttpServletRequest {

    private Map<String, String[]> parameters;
    private Map<String, MultipartFile[]> multipartFiles;

    public DefaultMultipartHttpServletRequest(HttpServletRequest servletRequest,
                                              Map<String, String[]> parameters,
                                              Map<String, MultipartFile[]> files) {
        super(servletRequest);
        // unmodifiableMap gives a read-only view, not a copy, so later changes to the caller's
        // maps still show through; a null map fails here.
        this.parameters = Collections.unmodifiableMap(parameters);
        this.multipartFiles = Collections.unmodifiableMap(files);
    }

    @Override
    public String getParameter(String name) {
        String[] values = getParameterValues(name);
        // An absent name and an empty array both give null; for values {"a","b"} the result is
        // "a".
        return values != null && values.length > 0 ? values[0] : null;
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        return Collections.unmodifiableMap(parameters);
    }

    @Override
    public Enumeration<String> getParameterNames() {
        return Collections.enumeration(parameters.keySet());
    }

    @Override
    public String[] getParameterValues(String name) {
        return parameters.get(name);
    }

    @Override
    public Iterator<String> getFieldNames() {
        return multipartFiles.keySet().iterator();
    }

    @Override
    public MultipartFile getFile(String fieldName) {
        MultipartFile[] values = getFileValues(fieldName);
        return values != null && values.length > 0 ? values[0] : null;
    }

    @Override
    public MultipartFile[] getFileValues(String fieldName) {
        return multipartFiles.get(fieldName);
    }

    @Override
    public Map<String, MultipartFile[]> getFileMap() {
        // Built fresh on each call by walking the field names, so each caller gets its own
        // read-only map; the arrays inside it are still shared.
        Map<String, MultipartFile[]> fileMap = new HashMap<String, MultipartFile[]>();
        Iterator<String> fieldNames = getFieldNames();
        while (fieldNames.hasNext()) {
            String fieldName = fieldNames.next();
            fileMap.put(fieldName, getFileValues(fieldName));
        }
        return Collections.unmodifiableMap(fileMap);
    }
}
