/*
 * Defers multipart parsing until multipart data is first asked for. resolveMultipart only wraps
 * the request. The first call to getParameter or one of the wrapper's file accessors runs the
 * inner CommonsMultipartResolver once, then either swaps the parsed request in as the wrapped
 * request or records the failure as a request attribute. Configuration and the multipart check go
 * straight to the inner resolver. Cleanup runs only for a wrapper that was parsed without error,
 * so an untouched upload is never parsed just to be cleaned up.
 */
package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.multipart.MultipartResolver;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class LazyMultipartResolver implements MultipartResolver {

    public static final String ERROR_ATTRIBUTE =
            xorDecode(toXorChars(""));

    /**
     * The only parser: every setter and check forwards here, so configure this resolver before
     * requests arrive.
     */
    private final MultipartResolver resolver = new CommonsMultipartResolver();

    @Override
    public void setMaxUploadSize(long maxUploadSize) {
        resolver.setMaxUploadSize(maxUploadSize);
    }

    @Override
    public void setUploadTempDir(File uploadTempDir) {
        resolver.setUploadTempDir(uploadTempDir);
    }

    @Override
    public boolean isMultipart(HttpServletRequest request) {
        return resolver.isMultipart(request);
    }

    @Override
    public MultipartHttpServletRequest resolveMultipart(HttpServletRequest request) {
        // No body is read here; parsing waits for the first multipart access on the returned
        // wrapper.
        return new LazyMultipartRequest(request);
    }

    @Override
    public void cleanupMultipart(MultipartHttpServletRequest request) {
        // A lazy wrapper decides for itself whether there is anything to delete; any other request
        // goes straight to the inner resolver.
        if (request instanceof LazyMultipartRequest) {
            ((LazyMultipartRequest) request).cleanup();
        } else {
            resolver.cleanupMultipart(request);
        }
    }

    /**
     * Wraps the raw request until resolution and the parsed request afterwards. Only the
     * overridden methods force parsing; other inherited accessors, such as getParameterValues,
     * reach whichever request is wrapped when they are called.
     */
    private class LazyMultipartRequest extends HttpServletRequestWrapper
            implements MultipartHttpServletRequest {

        private static final String RESOLUTION_ERROR_KEY =
                xorDecode(toXorChars(""));

        /**
         * volatile so the unlocked first check in resolve sees the write another thread made under
         * the lock.
         */
        private volatile boolean resolved = false;

        public LazyMultipartRequest(HttpServletRequest request) {
            super(request);
        }

        @Override
        public String getParameter(String name) {
            assertResolved();
            return getMultipartRequest().getParameter(name);
        }

        @Override
        public Iterator<String> getFieldNames() {
            assertResolved();
            return getMultipartRequest().getFieldNames();
        }

        @Override
        public MultipartFile getFile(String fieldName) {
            assertResolved();
            return getMultipartRequest().getFile(fieldName);
        }

        @Override
        public MultipartFile[] getFileValues(String fieldName) {
            assertResolved();
            return getMultipartRequest().getFileValues(fieldName);
        }

        @Override
        public Map<String, MultipartFile[]> getFileMap() {
            assertResolved();
            return getMultipartRequest().getFileMap();
        }

        /**
         * The cast holds only after assertResolved has returned, because before that getRequest
         * returns the raw request.
         */
        private MultipartHttpServletRequest getMultipartRequest() {
            return (MultipartHttpServletRequest) getRequest();
        }

        private void assertResolved() {
            resolve();
            // A stored failure is rethrown, wrapped in IllegalStateException, on this and every
            // later access, because resolve never retries.
            Exception exception = (Exception) getAttribute(RESOLUTION_ERROR_KEY);
            if (exception != null) {
                throw new IllegalStateException(exception);
            }
        }

        private void resolve() {
            // Double-checked: the lock is taken only until the first resolution has finished.
            if (!resolved) {
                synchronized (this) {
                    if (!resolved) {
                        try {
                            // super.getRequest is still the raw request here; on success the
                            // parsed request replaces it, so later delegation reads the parsed
                            // parameters and files.
                            MultipartHttpServletRequest request = resolver.resolveMultipart((HttpServletRequest) super.getRequest());
                            super.setRequest(request);
                        } catch (Exception e) {
                            // The exception is kept as a request attribute instead of being
                            // thrown, so assertResolved reports the failure on every access.
                            setAttribute(RESOLUTION_ERROR_KEY, e);
                        } finally {
                            // Set in finally so that a failed parse is not attempted again.
                            resolved = true;
                        }
                    }
                }
            }
        }

        private void cleanup() {
            // If resolution never ran or it failed, nothing was parsed, so there are no files to
            // delete.
            if (resolved && getAttribute(RESOLUTION_ERROR_KEY) == null) {
                // Locks the outer resolver, so cleanups through the same resolver run one at a
                // time.
                synchronized (LazyMultipartResolver.this) {
                    // The inner resolver calls getFileMap on this wrapper, which goes through
                    // assertResolved to the parsed request.
                    resolver.cleanupMultipart(this);
                }
            }
        }

        /**
         * Only a one-character input gets an extra XOR with 43 before decoding.
         */
        private static char[] toXorChars(String str) {
            char[] chars = str.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 43;
            }
            return chars;
        }

        private static String xorDecode(char[] chars) {
            for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
                int charKey;
                switch (i % 5) {
                    case 0:
                        charKey = 36;
                        break;
                    case 1:
                        charKey = 108;
                        break;
                    case 2:
                        charKey = 18;
                        break;
                    case 3:
                        charKey = 98;
                        break;
                    default:
                        charKey = 43;
                        break;
                }
                chars[i] ^= charKey;
            }
            return new String(chars).intern();
        }
    }

    /**
     * Only a one-character input gets an extra XOR with 39 before decoding.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 39;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by its position modulo 5, then
     * interns the result.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            int charKey;
            switch (i % 5) {
                case 0:
                    charKey = 77;
                    break;
                case 1:
                    charKey = 126;
                    break;
                case 2:
                    charKey = 72;
                    break;
                case 3:
                    charKey = 66;
                    break;
                default:
                    charKey = 39;
                    break;
            }
            chars[i] ^= charKey;
        }
        return new String(chars).intern();
    }
}
