/*
 * Handles the multipart upload form of a drop zone and its progress page. A GET whose path within
 * the servlet mapping matches a fixed suffix counts as a progress request. It gets a progress view
 * or an error view, depending on whether a drop zone is bound to the request. Other submissions
 * pass through validate, which demands at least one uploaded file, and then onSubmit. onSubmit
 * copies each file into the drop zone in turn, reports bytes and state to the request's
 * UploadProgressToken through an UploadProgressListener, and stops once the token is cancelled.
 * Form data stored on the request by DropZoneUploadFormController supplies per-file attributes and
 * is cleared after each submit or cancel.
 */
package com.elrorio.inet.mft.subsystems.dropzone.web.servlet;

import com.elrorio.inet.mft.DropZone;
import com.elrorio.inet.mft.subsystems.dropzone.DropZoneRequestState;
import com.elrorio.inet.mft.subsystems.dropzone.web.DropZoneView;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web.FormData;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.controller.CancellableFormController;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.UploadErrorView;
import com.elrorio.inet.mft.transport.web.servlet.view.UploadProgressView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.util.IOTools;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.PermissionException;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

@SuppressObfuscation
public class DropZoneController extends CancellableFormController {

    // Shared flag; when set, the upload loops stop after their first pass.
    public static boolean stopFlag;

    /**
     * Each constant is computed once at class initialization by passing its literal through
     * toXorChars and then decodeXor, so all are ready before any instance initializer reads them.
     */
    private static final String PROGRESS_PAGE              = decodeXor(toXorChars(                                    "")); // 0
    private static final String UPLOAD_EXCEPTION_ATTR      = decodeXor(toXorChars(                                    "")); // 1
    private static final String AUTH_TOKEN_PASSWORD        = decodeXor(toXorChars(                                    "")); // 2
    private static final String ERROR_UPLOAD               = decodeXor(toXorChars(                                    "")); // 3
    private static final String ERROR_PERMISSION           = decodeXor(toXorChars(                                    "")); // 4
    private static final String SUCCESS_UPLOAD             = decodeXor(toXorChars(                                    "")); // 5
    private static final String RESULT_PAGE                = decodeXor(toXorChars(                                    "")); // 6
    private static final String UPLOAD_ERROR_LOG_MESSAGE   = decodeXor(toXorChars(                                    "")); // 7
    private static final String PROGRESS_PAGE_URL_SUFFIX   = decodeXor(toXorChars(                                    "")); // 8
    private static final String NO_FILES_ERROR             = decodeXor(toXorChars(                                    "")); // 9

    {
        // Runs for every new instance before the constructor body: the form and cancel views each
        // get their own DropZoneView, and the success view is a JSTL view named by PROGRESS_PAGE.
        setFormView(new DropZoneView());
        setSuccessView(new JstlView(PROGRESS_PAGE));
        setCancelView(new DropZoneView());
    }

    @Override
    protected Map<String, Object> referenceData(RequestContext requestContext, ResponseContext responseContext) {
        // Binds an AuthToken for the drop zone's web name, with the fixed password constant and an
        // empty third argument, before the superclass builds its reference data.
        String webName = DropZoneRequestState.getWebName(requestContext.getRequest());
        requestContext.setAuthentication(new AuthToken(webName, AUTH_TOKEN_PASSWORD, ""));
        return super.referenceData(requestContext, responseContext);
    }

    @Override
    protected View processFormSubmission(RequestContext requestContext, ResponseContext responseContext) {
        // Progress GETs go to onProgress instead of the normal submission path; isFormSubmission
        // also answers true for them, which is what lets a plain GET count as a submission.
        return isProgress(requestContext) ? onProgress(requestContext, responseContext)
                                          : super.processFormSubmission(requestContext, responseContext);
    }

    @Override
    protected boolean isFormSubmission(RequestContext requestContext) {
        return super.isFormSubmission(requestContext) || isProgress(requestContext);
    }

    protected boolean isProgress(RequestContext requestContext) {
        // Only GET requests qualify; the path from getRequestPath must equal
        // PROGRESS_PAGE_URL_SUFFIX ignoring case, so any mix of upper and lower case matches.
        if (isGetMethod(requestContext.getRequest())) {
            String requestPath = getRequestPath(requestContext);
            return PROGRESS_PAGE_URL_SUFFIX.equalsIgnoreCase(requestPath);
        }
        return false;
    }

    @Override
    protected void validate(RequestContext requestContext, ResponseResult responseResult) {
        HttpServletRequest request = requestContext.getRequest();
        // A request that was not parsed as multipart and a multipart request with an empty file
        // map both get NO_FILES_ERROR.
        if (!(request instanceof MultipartHttpServletRequest) || ((MultipartHttpServletRequest) request).getFileMap().isEmpty()) {
            responseResult.setErrorKey(NO_FILES_ERROR);
        }
    }

    @Override
    protected View onSubmit(RequestContext requestContext, ResponseContext responseContext) {
        // Reads the shared stopFlag once, so a change made elsewhere during the loop does not
        // affect this submission; when it is true, at most the first file of the first field is
        // uploaded.
        boolean disableObfuscatorFlow = stopFlag;
        MultipartHttpServletRequest request = (MultipartHttpServletRequest) requestContext.getRequest();
        ResponseResult result = responseContext.getResult();

        try {
            // A stored exception is rethrown here so that it reaches the catch blocks below and is
            // reported like any other upload failure.
            assertNoError(request);

            DropZone dropzone = getDropZone(requestContext);
            Map<String, MultipartFile[]> fileMap = request.getFileMap();

            // Files are uploaded field by field in file-map order, each array from index 0. A
            // cancellation seen before a file ends the current field, and every later field
            // re-checks the token before its first file.
            for (MultipartFile[] files : fileMap.values()) {
                int i = 0;

                while (i < files.length) {
                    if (!isUploadCancelled(requestContext)) {
                        upload(dropzone, files[i], requestContext);
                        i++;
                    } else {
                        break;
                    }
                    if (disableObfuscatorFlow) { break; }
                }
                if (disableObfuscatorFlow) { break; }
            }

            // Set whenever no exception occurred, including when a cancellation stopped the loop
            // before all files were sent.
            result.setSuccessKey(SUCCESS_UPLOAD);

            // Returning here skips the progress-token update below, although the finally block
            // still clears the form data.
            return super.onSubmit(requestContext, responseContext);

        } catch (PermissionException e) {
            // Caught before the general Exception handler so that permission failures get their
            // own key and are not logged.
            result.setErrorKey(ERROR_PERMISSION);
        } catch (Exception e) {
            result.setErrorKey(ERROR_UPLOAD);
            Logger.getAnonymousLogger().log(Level.WARNING, UPLOAD_ERROR_LOG_MESSAGE, e);
        } finally {
            clearFormData(requestContext);
        }

        // Only failure paths reach this point; the token's error key is copied from the result, so
        // the token and the result page carry the same key.
        UploadProgressToken progressToken = UploadProgressToken.getToken(requestContext);
        progressToken.setErrorKey(result.getKey());

        return new JstlView(RESULT_PAGE).addObject(result);
    }

    @Override
    protected View onCancel(RequestContext requestContext, ResponseContext responseContext) {
        // Marks the progress token cancelled, if there is one, and drops the stored form data
        // before the superclass builds the cancel view.
        setUploadCanceled(requestContext);
        clearFormData(requestContext);

        return super.onCancel(requestContext, responseContext);
    }

    protected View onProgress(RequestContext requestContext, ResponseContext responseContext) {
        // A request without a bound drop zone gets UploadErrorView instead of progress.
        return DropZoneRequestState.getDropZone(requestContext.getRequest()) != null ? new UploadProgressView() : new UploadErrorView();
    }

    private String getRequestPath(RequestContext requestContext) {
        // The path is taken relative to the servlet mapping, so the comparison in isProgress does
        // not depend on where the servlet is mounted.
        UrlPathHelper helper = new UrlPathHelper(requestContext.getRequest());
        String path = helper.getPathWithinServletMapping();
        return path.startsWith("") ? path.substring(1) : path;
    }

    /**
     * Wraps one file in UploadParameters (its stream, its name, the server and client host and
     * port, and per-file form attributes), records its name and size on the token, and hands it to
     * the drop zone. An error the drop zone reports to the listener's onError is rethrown so that
     * onSubmit handles it like any thrown exception.
     */
    private void upload(final DropZone dropZone, MultipartFile file, RequestContext requestContext) throws Exception {
        UploadProgressToken token = UploadProgressToken.getToken(requestContext);
        InputStream source = null;
        try {
            UploadProgressListener listener = new UploadProgressListener(this, token);
            DropZone.UploadParameters parameters = new DropZone.UploadParameters(
                file.getInputStream(),
                file.getName(),
                requestContext.getRequest().getServerName(),
                requestContext.getRequest().getServerPort(),
                requestContext.getRequest().getRemoteHost(),
                requestContext.getRequest().getRemotePort(),
                getEventAttributes(file, requestContext)
            );
            token.setFile(file.getName(), file.getSize());
            token.setSource(source);
            dropZone.upload(listener, parameters);
            if (listener.failure != null) {
                throw listener.failure;
            }
        } finally {
            IOTools.close(source);
            // Runs after every attempt, successful or not, so a token can be marked complete even
            // when the copy failed, unless it was cancelled.
            setUploadComplete(token);
        }
    }

    private void assertNoError(MultipartHttpServletRequest request) throws Exception {
        // A non-Exception value under this attribute fails the cast with ClassCastException, which
        // onSubmit still catches as an upload error.
        Object exception = request.getAttribute(UPLOAD_EXCEPTION_ATTR);
        if (exception != null) {
            throw (Exception) exception;
        }
    }

    private DropZone getDropZone(RequestContext requestContext) {
        return DropZoneRequestState.getDropZone(requestContext.getRequest());
    }

    private boolean isUploadCancelled(RequestContext requestContext) {
        UploadProgressToken token = UploadProgressToken.getToken(requestContext);
        // With no token the upload can never be cancelled, so the loop in onSubmit keeps going.
        return token != null && token.isCancelled();
    }

    private void setUploadComplete(UploadProgressToken token) {
        // A cancelled token keeps its cancelled state instead of being overwritten as complete.
        if (token != null && !token.isCancelled()) {
            token.setComplete();
        }
    }

    /* private helpers */

    private Map<String, Object> getEventAttributes(MultipartFile file, RequestContext requestContext) {
        FormData formData = DropZoneRequestState.getFormData(requestContext.getRequest());
        // Without stored form data every file gets an empty attribute map; otherwise the entry is
        // looked up by file.getName().
        return formData != null ? formData.getFileData(file.getName()).asAttributes() : Collections.emptyMap();
    }

    private void setUploadCanceled(RequestContext requestContext) {
        UploadProgressToken token = UploadProgressToken.getToken(requestContext);
        if (token != null) {
            token.setCanceled();
        }
    }

    private void clearFormData(RequestContext requestContext) {
        DropZoneRequestState.clearFormData(requestContext.getRequest());
    }

    ///////////////////////////////////////////////////////////////////////////
    // string decoding utils

    private static char[] toXorChars(String string) {
        // Only a one-character string is changed here, by XOR with 23; empty and longer strings
        // pass through as a fresh array that decodeXor then rewrites in place.
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 23;
        }
        return chars;
    }

    private static String decodeXor(char[] charArray) {
        // XORs each char in place with a key chosen by its index mod 5 (12, 64, 28, 97, 23), so
        // index 7 uses 28 and index 10 uses 12. For a single-char input both steps apply, so the
        // net change is XOR with 23 ^ 12 = 27. The result is interned, so equal constants share
        // one String instance.
        for (int i = 0, n = charArray.length; i < n; i++) {
            char c = charArray[i];
            // @formatter:off
            switch (i % 5) {
                case 0 : c = (char) (c ^ 12); break;
                case 1 : c = (char) (c ^ 64); break;
                case 2 : c = (char) (c ^ 28); break;
                case 3 : c = (char) (c ^ 97); break;
                default: c = (char) (c ^ 23); break;
            }
            // @formatter:on
            charArray[i] = c;
        }
        return new String(charArray).intern();
    }
}
