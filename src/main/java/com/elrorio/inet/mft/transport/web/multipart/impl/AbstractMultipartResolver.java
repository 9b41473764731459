/*
 * Shared base for multipart resolvers. It holds the size limit and the temporary directory that
 * subclasses read when parsing, decides whether a request is a multipart POST, and deletes
 * uploaded files afterwards. Subclasses supply resolveMultipart. The string constants are built at
 * class load by two private helpers that rewrite characters with XOR.
 */
package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.multipart.MultipartResolver;
import com.elrorio.util.Assert;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractMultipartResolver implements MultipartResolver {

    private static final String NOT_DIRECTORY_MESSAGE =
            xorDecode(toXorChars(""));
    private static final String MULTIPART =
            xorDecode(toXorChars(""));
    private static final String POST_METHOD =
            xorDecode(toXorChars(""));

    /**
     * Read directly by subclasses; 0 until setMaxUploadSize is called.
     */
    protected long maxUploadSize;
    protected File uploadTempDir;

    @Override
    public void setMaxUploadSize(long maxUploadSize) {
        this.maxUploadSize = maxUploadSize;
    }

    @Override
    public void setUploadTempDir(File uploadTempDir) {
        Assert.notNull(uploadTempDir);
        // The directory must already exist, so a missing path or a plain file fails here rather
        // than during a later upload.
        Assert.isTrue(uploadTempDir.isDirectory(), NOT_DIRECTORY_MESSAGE + uploadTempDir);
        this.uploadTempDir = uploadTempDir;
    }

    @Override
    public boolean isMultipart(HttpServletRequest request) {
        Assert.notNull(request);
        String contentType = request.getContentType();
        // A null content type means not multipart; the type is lowercased before the prefix test,
        // and the method comparison ignores case, so both checks are case-insensitive.
        return contentType != null && contentType.toLowerCase().startsWith(MULTIPART) &&
                request.getMethod().equalsIgnoreCase(POST_METHOD);
    }

    public void cleanupMultipart(MultipartHttpServletRequest request) {
        Assert.notNull(request);
        // Walks every field's array and deletes each file, releasing temporary storage for all
        // uploads in the request.
        for (MultipartFile[] files : request.getFileMap().values()) {
            for (MultipartFile file : files) {
                file.delete();
            }
        }
    }

    /**
     * Only a one-character input gets an extra XOR with 17 here; longer input reaches xorDecode
     * unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 17;
        }
        return chars;
    }

    /**
     * Each character is XORed in place with one of five keys chosen by its position modulo 5, and
     * the result is interned.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            int charKey;
            switch (i % 5) {
                case 0:
                    charKey = 84;
                    break;
                case 1:
                    charKey = 88;
                    break;
                case 2:
                    charKey = 30;
                    break;
                case 3:
                    charKey = 117;
                    break;
                default:
                    charKey = 17;
                    break;
            }
            chars[i] ^= charKey;
        }
        return new String(chars).intern();
    }
}
