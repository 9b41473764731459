/*
 * Serves HeadMsg and GetMsg from the virtual file store. Both resolve the request's relative path
 * in the session context and reply 404 when nothing exists there. For a file, HEAD sets the
 * last-modified, length and content-type headers and writes no body. GET sets the same headers and
 * then streams the content from an offset taken from a request header, through
 * CompressedStreamCopier with a DownloadListener. For a directory, GET writes a plain-text list of
 * entry names. Paths ending in either of two suffixes get no file headers on HEAD and 404 on GET.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.CompressedStreamCopier;
import com.elrorio.inet.mft.transport.web.common.DownloadListener;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.GetMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.HeadMsg;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileIOException;
import com.elrorio.inet.vfs.VirtualFileNotFoundException;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.FileInfo;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Get Msg method : send the resource to the client, if it does not exist, send the
 * corresponding WebDAV error code.
 * <p/>
 * Head Msg method : send the resource header to the client, if it does not exist, send the
 * corresponding WebDAV error code.
 */
public class GetMsgHandler extends AbstractMessageHandler implements HeadMsg.Handler, GetMsg.Handler {

    /**
     * getOffsetValue reads an offset only from a header value that starts with this prefix.
     */
    private static final String RANGE_PREFIX = decodeString(xorChars(""));

    /**
     * By use: 0 is the listing preamble, 1 the charset name for the listing bytes, 2 the offset
     * header name, 3 and 4 the GET and HEAD attribute names, and 5 and 6 the date and length
     * header names.
     */
    private static final String[] strings = {decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))};

    public GetMsgHandler(VirtualFileStore operationService) {
        super(operationService);
    }

    public void handle(ProtocolEvent protocolEvent) {
        ConnectionContext state = protocolEvent.getState();

        // HEAD and GET are recorded under different attribute names but bound to this same
        // handler.
        state.setAttribute(strings[4], HeadMsg.class);
        state.bind(HeadMsg.class, this);

        state.setAttribute(strings[3], GetMsg.class);
        state.bind(GetMsg.class, this);
    }

    public void handle(HeadMsg msg) {
        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();
        try {
            String path = getRelativePath(request);
            ConnectionContext ctx = msg.getConnectionContext();
            SessionContext context = getOperationContext(msg.getConnectionContext());
            VirtualFile resource = operationService.resolveFile(context, path);
            if (resource.exists()) {
                // A directory or a suffixed path still gets 200, just without file headers.
                if (!resource.isDirectory() && !isCollectionResourcesPath(path)) {
                    setupFileHeaders(resource, request, response);
                }
                response.setStatus(HttpServletResponse.SC_OK);
            } else {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, request.getRequestURI());
            }
        } catch (Exception e) {
            // Every exception, including permission and store failures, becomes 500 here, whereas
            // GET maps those to 403.
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            msg.setHandled();
        }
    }

    public void handle(GetMsg msg) {
        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();
        String path = getRelativePath(request);

        ConnectionContext ctx = msg.getConnectionContext();
        SessionContext context;
        try {
            context = getOperationContext(msg.getConnectionContext());
            VirtualFile resource = operationService.resolveFile(context, path);
            if (resource.exists()) {
                if (resource.isDirectory()) {
                    // The inherited getDirListing receives the raw path and the connection
                    // context, not the session context.
                    List<FileInfo> list = getDirListing(path, ctx, request);
                    writeDirListing(list, response);
                    response.setStatus(HttpServletResponse.SC_OK);
                } else if (!isCollectionResourcesPath(path)) {
                    setupFileHeaders(resource, request, response);
                    // With no matching header the offset is 0, so the whole file is sent.
                    long startedAt = getOffsetValue(request);
                    writeFileBody(context, resource, response, ctx, startedAt);
                    response.setStatus(HttpServletResponse.SC_OK);
                } else {
                    // An existing non-directory whose path has a collection suffix is treated as
                    // absent.
                    response.sendError(HttpServletResponse.SC_NOT_FOUND, request.getRequestURI());
                }
            } else {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, request.getRequestURI());
            }
        } catch (PermissionException e) {
            // Permission, not-found and other store I/O failures all give 403; a not-found
            // exception thrown here is therefore distinct from a plain missing file, which gets
            // 404 above.
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
        } catch (VirtualFileNotFoundException e) {
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
        } catch (VirtualFileIOException e) {
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
        } catch (Exception e) {
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        // Reached after the try block or any of the catch clauses, whichever ran.
        msg.setHandled();
    }

    /**
     * Returns the starting offset for GET, which defaults to 0. If the header named by strings[2]
     * starts with RANGE_PREFIX, the text after the prefix is cut at the first separator and the
     * part before it is parsed as a long.
     */
    private long getOffsetValue(HttpServletRequest request) {
        long result = 0;
        String rangeString = request.getHeader(strings[2]);
        // If either check fails, the offset stays 0.
        if (StringTools.isValidString(rangeString) && rangeString.startsWith(RANGE_PREFIX)) {
            String seg = rangeString.substring(RANGE_PREFIX.length());
            if (StringTools.isValidString(seg)) {
                int separatorIndex = seg.indexOf("");
                String range = separatorIndex >= 0 ? seg.substring(0, separatorIndex) : "";
                // With no separator the offset stays 0. Non-numeric text makes parseLong throw
                // NumberFormatException, which handle(GetMsg) answers with 500.
                result = separatorIndex < 0 ? result : Long.parseLong(range);
            }
        }
        return result;
    }

    /**
     * True when the path ends with either of two suffixes; handle(GetMsg) and handle(HeadMsg) then
     * skip file headers and body.
     */
    private boolean isCollectionResourcesPath(String path) {
        return path.endsWith("") || path.endsWith("");
    }

    private void setupFileHeaders(VirtualFile resource, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Last-modified is sent as an HTTP date header and the length as a decimal string.
        response.setDateHeader(strings[5], resource.getLastModified());
        response.setHeader(strings[6], String.valueOf(resource.getLength()));
        // The no-argument getSession() creates a session when the request has none. The MIME type
        // is looked up by the file's store path, and when none is known no content type is set.
        ServletContext servletCtx = request.getSession().getServletContext();
        String mimeType = servletCtx.getMimeType(resource.getPath());
        if (mimeType != null) {
            response.setContentType(mimeType);
        }
    }

    private void writeFileBody(SessionContext context, VirtualFile resource,
                               HttpServletResponse response, ConnectionContext ctx, long startedAt) throws Exception {
        InputStream inp = null;
        OutputStream out = null;
        try {
            // startedAt is passed to the store, which opens the stream for that offset.
            inp = operationService.openInputStreamFor(context, resource, startedAt);
            out = response.getOutputStream();
            CompressedStreamCopier writer = new CompressedStreamCopier();
            // The listener receives the store, the session and the file for this transfer.
            writer.upload(inp, out, new DownloadListener(operationService, context, resource));
            out.flush();
        } finally {
            // Both streams are closed even when copying throws, and closing the servlet output
            // ends the response body.
            IOTools.close(inp);
            IOTools.close(out);
        }
    }

    private void writeDirListing(List<FileInfo> list, HttpServletResponse response) throws Exception {
        // Starts with the preamble and adds each name followed by a newline, so an empty list
        // yields only the preamble.
        StringBuffer content = new StringBuffer(strings[0]);
        for (FileInfo fi : list) {
            content.append(fi.getName()).append("\n");
        }
        OutputStream out = null;
        try {
            out = response.getOutputStream();
            // getBytes throws UnsupportedEncodingException if strings[1] names no supported
            // charset; the caller turns that into 500.
            out.write(content.toString().getBytes(strings[1]));
            out.flush();
        } finally {
            IOTools.close(out);
        }
    }

    // Decodes the obfuscated string constants of this class.
    private static char[] xorChars(String raw) {
        char[] chars = raw.toCharArray();
        // Only a one-character input is altered, by XOR with 1.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 1);
        }
        return chars;
    }

    private static String decodeString(char[] buf) {
        for (int i = 0, len = buf.length; i < len; i++) {
            buf[i] = (char) (buf[i] ^ key(i));
        }
        return new String(buf).intern();
    }

    private static int key(int i) {
        // Example: i = 1 gives key 98, and i = 6 gives the same.
        switch (i % 5) {
            case 0:
                return 15;
            case 1:
                return 98;
            case 2:
                return 8;
            case 3:
                return 113;
            case 4:
            default:
                return 1;
        }
    }

}
