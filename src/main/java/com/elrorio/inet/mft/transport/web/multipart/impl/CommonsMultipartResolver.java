/*
 * Parses a multipart request with Commons FileUpload into a DefaultMultipartHttpServletRequest. It
 * starts from the request's existing parameters, then reads the body into disk-backed items in the
 * configured temp directory under the configured size limit. Progress is reported through an
 * UploadProgressListener bound to a new RequestContext. Each form-field value is appended to the
 * parameter map, and each file part is wrapped as a CommonsMultipartFile and appended to the file
 * map, so a repeated name keeps every value in arrival order.
 */
package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.multipart.DefaultMultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.multipart.MultipartException;
import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.multipart.UploadProgressListener;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class CommonsMultipartResolver extends AbstractMultipartResolver {

    private static final String UPLOAD_ERROR_MESSAGE =
            xorDecode(toXorChars(""));

    @Override
    public MultipartHttpServletRequest resolveMultipart(HttpServletRequest request) throws MultipartException {
        // Copied into a mutable HashMap because form fields parsed from the body are appended to
        // it below; the request's own map is not modified.
        Map<String, String[]> parameters = new HashMap<String, String[]>(request.getParameterMap());
        Map<String, MultipartFile[]> files = new HashMap<String, MultipartFile[]>();

        // Replaces each name's array from getParameterMap with the array from getParameterValues
        // for that name.
        populateParameters(parameters, request);

        // The factory uses the temp directory as its repository, so parts stored on disk go there;
        // cleanupMultipart later deletes these items.
        DiskFileItemFactory factory = new DiskFileItemFactory();
        factory.setRepository(uploadTempDir);

        RequestContext context = new RequestContext(request);
        UploadProgressListener progressListener = new UploadProgressListener(context);

        ServletFileUpload fileUpload = new ServletFileUpload(factory);
        // Uses the value from setMaxUploadSize as it is; a body over the limit surfaces as a
        // FileUploadException and so as a MultipartException.
        fileUpload.setSizeMax(maxUploadSize);
        fileUpload.setProgressListener(progressListener);

        try {
            // parseRequest reads the body once, and items arrive in body order, which fixes the
            // order of values under each name.
            for (FileItem item : fileUpload.parseRequest(request)) {
                String fieldName = item.getFieldName();
                if (item.isFormField()) {
                    putParameterValues(parameters, fieldName, item.getString());
                } else {
                    putParameterValues(files, fieldName, (MultipartFile) new CommonsMultipartFile(item));
                }
            }
        } catch (FileUploadException exception) {
            // The original exception is kept as the cause, and no partly built request is
            // returned.
            throw new MultipartException(UPLOAD_ERROR_MESSAGE, exception);
        }

        return new DefaultMultipartHttpServletRequest(request, parameters, files);
    }

    private void populateParameters(Map<String, String[]> parameters, HttpServletRequest request) {
        for (Enumeration<?> e = request.getParameterNames(); e.hasMoreElements(); ) {
            String fieldName = (String) e.nextElement();
            parameters.put(fieldName, request.getParameterValues(fieldName));
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized <T> void putParameterValues(Map<String, T[]> parameters, String name, T value) {
        T[] values = parameters.get(name);
        if (values != null) {
            // The new array keeps the existing array's component type, so an appended value must
            // be assignable to that type.
            T[] newValues = (T[]) Array.newInstance(values.getClass().getComponentType(), values.length + 1);
            System.arraycopy(values, 0, newValues, 0, values.length);
            newValues[values.length] = value;
            values = newValues;
        } else {
            // value must be non-null here, because its class picks the array type.
            values = (T[]) Array.newInstance(value.getClass(), 1);
            values[0] = value;
        }

        parameters.put(name, values);
    }

    /**
     * Only a one-character input gets an extra XOR with 41 before decoding.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 41;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            int charKey;
            switch (i % 5) {
                case 0:
                    charKey = 39;
                    break;
                case 1:
                    charKey = 83;
                    break;
                case 2:
                    charKey = 97;
                    break;
                case 3:
                    charKey = 111;
                    break;
                default:
                    charKey = 41;
                    break;
            }
            chars[i] ^= charKey;
        }
        return new String(chars).intern();
    }
}
