/*
 * Handles web file uploads on a connection. handle(ProtocolEvent) registers this object for
 * upload, cancel and progress messages, and each message type then reaches its own handle
 * overload. An upload message is checked for multipart errors, and its files are streamed into the
 * virtual file store through a transfer mode chosen by a request parameter. Failures are recorded
 * as message keys on a ResponseResult rather than thrown, and a JSTL view is then rendered.
 * Progress and cancellation are shared through an UploadProgressToken in the request context:
 * upload checks it before each file, cancel marks it, and completion deletes a cancelled file.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ftp.reply.DataTransferMode;
import com.elrorio.inet.ftp.AsciiStreamTransferMode;
import com.elrorio.inet.ftp.CompressedStreamCopier;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web.FileUploadData;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web.FormData;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.UploadErrorView;
import com.elrorio.inet.mft.transport.web.servlet.view.UploadProgressView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.UploadCancelMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.UploadMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.UploadProgressMsg;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.RequestDeniedException;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.PermissionException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class UploadMessageHandler extends AbstractMessageHandler implements UploadMsg.Handler, UploadCancelMsg.Handler, UploadProgressMsg.Handler {

    /**
     * Message keys and view names that the handlers read by index; each entry is built once at
     * class load by the two character helpers at the end of the class.
     */
    private static final String[] decodedStrings;

    /**
     * Request parameter name and the value it is compared with, ignoring case, in isAsciiMode to
     * select the ASCII transfer mode.
     */
    private static final String MODE_PARAM;
    private static final String ASCII_MODE_VALUE;

    static {
        decodedStrings = new String[]{
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))
        };
        ASCII_MODE_VALUE = fromXorChars(toXorChars(""));
        MODE_PARAM = fromXorChars(toXorChars(""));
    }

    public UploadMessageHandler(VirtualFileStore virtualFileStore) {
        super(virtualFileStore);
    }

    /**
     * Stores each message class under a connection attribute and binds this handler for it. The
     * three message handlers below receive messages only after this has run for the connection.
     */
    public void handle(ProtocolEvent event) {
        ConnectionContext connection = event.getState();

        connection.setAttribute(decodedStrings[13], UploadMsg.class);
        connection.bind(UploadMsg.class, this);

        connection.setAttribute(decodedStrings[14], UploadCancelMsg.class);
        connection.bind(UploadCancelMsg.class, this);

        connection.setAttribute(decodedStrings[15], UploadProgressMsg.class);
        connection.bind(UploadProgressMsg.class, this);
    }

    public void handle(UploadMsg msg) {
        boolean flag = AbstractMessageHandler.toggleFlag;
        ConnectionContext connection = msg.getConnection();
        HttpServletRequest request = msg.getRequest();
        ResponseResult result = msg.getResult();
        RequestContext requestContext = msg.getRequestContext();
        ResponseContext responseContext = msg.getResponseContext();

        // A request that is not multipart skips the upload but still has its form data cleared,
        // and the result's current state picks the view.
        if (request instanceof MultipartHttpServletRequest) {
            MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
            assertNoError(multipartRequest, msg, result); // if error, result.key holds nls key
            boolean error = result.isError();
            if (error) {
                // Keeps the error key on the upload's progress token as well as on the result.
                UploadProgressToken.getToken(requestContext).setErrorKey(result.getKey());
            }
            if (!error || flag) {
                // Files are uploaded one at a time in file-map order. The cancel check runs before
                // each file, so a cancel stops the files still waiting but not the one already
                // copying.
                for (MultipartFile[] files : multipartRequest.getFileMap().values()) {
                    for (int i = 0; i < files.length && !isUploadCancelled(requestContext); ++i) {
                        upload(connection, files[i], requestContext, responseContext);
                        if (flag) {
                            break;
                        }
                    }
                    if (flag) {
                        break;
                    }
                }
                // The success key is only set while the result still reports success.
                if (result.isSuccess()) {
                    result.setSuccessKey(decodedStrings[2]);
                }
            }
        }

        // Session form data is removed whatever the outcome, so per-file data from this request is
        // not read by the next one.
        clearFormData(requestContext);

        // The view is chosen by whether the result holds an error key at this point: the first
        // name on error, the zeroth otherwise.
        View view = new JstlView(result.isError() ? decodedStrings[1] : decodedStrings[0]);
        view.addObject(result);
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
        if (AbstractEvent.flipped) {
            AbstractMessageHandler.toggleFlag = !flag;
        }
    }

    /**
     * Marks the token cancelled; this has no effect if no token exists. A running upload sees the
     * mark, and setUploadComplete then deletes its file.
     */
    public void handle(UploadCancelMsg msg) {
        setUploadCanceled(msg.getRequestContext());
        clearFormData(msg.getRequestContext());
        createListView(msg).render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    public void handle(UploadProgressMsg msg) {
        // Requests without an authentication get the error view instead of the progress view.
        View view = (msg.getRequestContext().getAuthentication() == null) ? new UploadErrorView() : new UploadProgressView();
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    // private members -----

    private void upload(ConnectionContext connection, MultipartFile file, RequestContext requestContext, ResponseContext responseContext) {
        // Writes one multipart file into the store. Every failure ends as an error key on this
        // result instead of propagating, so the caller's loop goes on to the next file.
        ResponseResult result = responseContext.getResult();

        // A null file or one without a valid name is rejected before anything is opened.
        if (!isValid(file)) {
            result.setErrorKey(decodedStrings[4]);
            return;
        }
        // A new copy does not start while the token reports one still copying.
        if (isUploadInProgress(requestContext)) {
            result.setErrorKey(decodedStrings[5]);
            return;
        }

        // Declared outside the try so finally can reach them; any of them may still be null there
        // if an earlier step threw.
        VirtualFile uploadFile = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            SessionContext context = getOperationContext(connection);
            uploadFile = operationService.resolveFile(context, file.getName());
            // Any other parameter value, or none, selects CompressedStreamCopier.
            DataTransferMode copier = isAsciiMode(requestContext) ? new AsciiStreamTransferMode() : new CompressedStreamCopier();
            inputStream = file.getInputStream();
            // Offset 0L opens the output at the start of the file.
            outputStream = operationService.openOutputStreamFor(context, uploadFile, 0L);
            UploadProgressToken progressToken = UploadProgressToken.getToken(requestContext);
            // Reuses a token created earlier for this request context, or creates one.
            if (progressToken == null) {
                progressToken = UploadProgressToken.newInstance(requestContext);
            }
            // The token records the stored name, the declared size and the source stream for
            // progress tracking.
            progressToken.setFile(uploadFile.getName(), file.getSize());
            progressToken.setSource(inputStream);
            FileUploadData fileData = getFileUploadData(file.getName(), requestContext);
            UploadListener listener = new UploadListener(operationService, context, uploadFile, progressToken, fileData);
            // The listener collects the copy's outcome, and its error is rethrown so it goes
            // through the same key mapping as the other exceptions.
            copier.download(inputStream, outputStream, listener);
            if (!listener.isSuccess()) {
                throw listener.getError();
            }
        } catch (SecurityException e) {
            result.setErrorKey(decodedStrings[7]);
        } catch (RequestDeniedException e) {
            result.setErrorKey(decodedStrings[6]);
        } catch (PermissionException e) {
            result.setErrorKey(decodedStrings[7]);
        } catch (Throwable e) {
            result.setErrorKey(decodedStrings[3]);
        } finally {
            // Both streams are closed before setUploadComplete, so a cancelled file is deleted
            // only after its output stream is closed.
            IOTools.close(inputStream);
            IOTools.close(outputStream);
            setUploadComplete(requestContext, uploadFile);
        }
    }

    /**
     * Sets error keys only and never throws. An empty file map sets a key but checking goes on. An
     * exception stored as a request attribute is rethrown so the catches can map it, and its key
     * replaces the earlier one. Example: with an empty map and a stored PermissionException, the
     * key set for the empty map is overwritten by the permission key.
     */
    private void assertNoError(MultipartHttpServletRequest request, UploadMsg msg, ResponseResult result) {
        RequestContext requestContext = msg.getRequestContext();
        try {
            if (request.getFileMap().isEmpty()) {
                result.setErrorKey(decodedStrings[12]);
            }
            if (request.getAttribute(decodedStrings[9]) != null) {
                throw (Exception) request.getAttribute(decodedStrings[9]);
            }
        } catch (PermissionException e) {
            result.setErrorKey(decodedStrings[10]);
        } catch (Exception e) {
            result.setErrorKey(decodedStrings[11]);
        }
    }

    private FileUploadData getFileUploadData(String fileName, RequestContext requestContext) {
        // Returns null when the session holds no form data, or when the form data has no entry for
        // this name.
        FormData formData = (FormData) requestContext.getHttpSessionAttribute(FormData.SESSION_ATTRIBUTE);
        return (formData != null) ? formData.getFileData(fileName) : null;
    }


    private void clearFormData(RequestContext requestContext) {
        requestContext.removeHttpSessionAttribute(FormData.SESSION_ATTRIBUTE);
    }

    private boolean isValid(MultipartFile file) {
        return file != null && StringTools.isValidString(file.getName());
    }

    private boolean isAsciiMode(RequestContext requestContext) {
        // A missing parameter makes equalsIgnoreCase(null) return false, so the default is the
        // compressed copier.
        return ASCII_MODE_VALUE.equalsIgnoreCase(requestContext.getParameter(MODE_PARAM));
    }

    private boolean isUploadInProgress(RequestContext requestContext) {
        UploadProgressToken progressToken = UploadProgressToken.getToken(requestContext);
        return (progressToken != null && progressToken.isCopying());
    }

    private boolean isUploadCancelled(RequestContext requestContext) {
        UploadProgressToken progressToken = UploadProgressToken.getToken(requestContext);
        return (progressToken != null && progressToken.isCancelled());
    }

    private void setUploadCanceled(RequestContext requestContext) {
        UploadProgressToken progressToken = UploadProgressToken.getToken(requestContext);
        if (progressToken != null) {
            progressToken.setCanceled();
        }
    }

    /**
     * Nothing happens without a token. A cancelled upload has its file deleted and is not marked
     * complete; if the delete throws, a warning with the exception message is logged. Every other
     * upload is marked complete.
     */
    private void setUploadComplete(RequestContext requestContext, VirtualFile uploadFile) {
        UploadProgressToken progressToken = UploadProgressToken.getToken(requestContext);
        if (progressToken == null) {
            return;
        }
        if (progressToken.isCancelled()) {
            try {
                uploadFile.delete(true);
                return;
            } catch (Exception e) {
                Logger.getAnonymousLogger().warning(decodedStrings[8] + e.getMessage());
                if (!AbstractMessageHandler.toggleFlag) {
                    return;
                }
            }
        }
        progressToken.setComplete();
    }

    // XOR obfuscation ------

    private static char[] toXorChars(String str) {
        // Only a one-character string is changed, by XOR with 125; other lengths pass through
        // unchanged.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 125;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            // Each character is XORed in place with the key character at index i mod 5, and the
            // result is interned.
            chars[i] = (char) (chars[i] ^ ("UChi}".toCharArray()[i % 5]));
        }
        return new String(chars).intern();
    }

}
