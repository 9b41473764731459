/*
 * Streams a stored file to the HTTP client. handle(DownloadMsg) checks the path, then download
 * resolves the file under the connection's session context, opens its input at offset 0, sets
 * headers, and copies the bytes to the servlet output through a CompressedStreamCopier with a
 * DownloadListener attached. Errors become keys on the ResponseResult. If an error occurred and
 * nothing has been committed yet, the response is reset and the list view is rendered in place of
 * the file. handle(ProtocolEvent) must run first so that the connection routes DownloadMsg here.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ftp.reply.DataTransferMode;
import com.elrorio.inet.ftp.CompressedStreamCopier;
import com.elrorio.inet.mft.transport.web.common.DownloadListener;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.DownloadMsg;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.inet.vfs.VirtualFileIOException;
import com.elrorio.inet.vfs.VirtualFileNotFoundException2;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DownloadMessageHandler extends AbstractMessageHandler implements DownloadMsg.Handler {

    /**
     * Keys, header names and values, indexed by use. Index 13 registers DownloadMsg and 12 marks
     * an invalid path. Indexes 8 to 11 map download failures, 5 to 7 are response headers, 0 to 4
     * build the disposition value, and 14 and 15 drive the browser check.
     */
    private static final String[] downloadStrings = {fromXorChars(toXorChars("")),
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
                                                     fromXorChars(toXorChars(""))};

    public DownloadMessageHandler(VirtualFileStore fileStore) {
        super(fileStore);
    }

    public void handle(ProtocolEvent protocolEvent) {
        ConnectionContext context = protocolEvent.getState();
        context.setAttribute(downloadStrings[13], DownloadMsg.class);
        context.bind(DownloadMsg.class, this);
    }

    public void handle(DownloadMsg msg) {
        ResponseResult result = msg.getResult();
        
        // An invalid path records key 12. The download is then still attempted, but only when
        // toggleFlag is set.
        if (!StringTools.isValidString(msg.getPath())) {
        	result.setErrorKey(downloadStrings[12]);
        	if (AbstractMessageHandler.toggleFlag)
            	download(msg);
        } else {
            download(msg);
        }
        // Once the response is committed, reset would throw IllegalStateException. So a failure
        // partway through the copy leaves the partial file in the response and renders no list
        // view.
        if (result.isError() && !msg.getResponse().isCommitted()) {
            msg.getResponse().reset();
            createListView(msg).render(msg.getRequest(), msg.getResponse());
        }
        msg.setHandled();
    }

    private void download(DownloadMsg msg) {
        String path = msg.getPath();
        HttpServletResponse response = msg.getResponse();
        ResponseResult result = msg.getResult();

        InputStream in = null;
        OutputStream out = null;

        try {
            SessionContext operationContext = getOperationContext(msg.getConnection());
            VirtualFile file = operationService.resolveFile(operationContext, path);
            in = operationService.openInputStreamFor(operationContext, file, 0L);
            out = response.getOutputStream();
            DataTransferMode copier = new CompressedStreamCopier();
            DownloadListener downloadListener = new DownloadListener(operationService, operationContext, file);
            // setHeaders resets the response, so it must run before the copier writes anything; a
            // later call would discard bytes already buffered.
            setHeaders(msg.getRequest(), response, file);
            copier.upload(in, out, downloadListener);
            out.flush();
        } catch (PermissionException e) {
            result.setErrorKey(downloadStrings[9]);
        } catch (VirtualFileNotFoundException2 e) {
            result.setErrorKey(downloadStrings[11]);
        } catch (VirtualFileIOException e) {
            result.setErrorKey(downloadStrings[10]);
        } catch (Exception e) {
            result.setErrorKey(downloadStrings[8]);
        } finally {
            // Both streams are closed whether the copy succeeded or failed.
            IOTools.close(in);
            IOTools.close(out);
        }
    }

    private void setHeaders(HttpServletRequest request, HttpServletResponse response, VirtualFile file) throws Exception {
        // reset clears any buffered output, status and headers before the download headers are
        // written.
        response.reset();
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType(downloadStrings[5]);
        response.setHeader(downloadStrings[7], getContentDispositionValue(request, file.getName()));
        // The length header is the decimal form of file.getLength(); for example, a 2048-byte file
        // gives 2048.
        response.setHeader(downloadStrings[6], String.valueOf(file.getLength()));
    }

    private String getContentDispositionValue(HttpServletRequest request, String filename) throws UnsupportedEncodingException, MimeException {
        // URLEncoder encodes using the charset named by index 1, then replaceAll treats index 4 as
        // a regular expression and substitutes index 0 for each match. An unknown charset name
        // throws UnsupportedEncodingException.
        String encodedFilename = URLEncoder.encode(filename, downloadStrings[1]).replaceAll(downloadStrings[4], downloadStrings[0]);
        if (isMSIE(request))
            return downloadStrings[2] + encodedFilename;
        return downloadStrings[3] + encodedFilename;
    }

    private boolean isMSIE(HttpServletRequest request) {
        // getHeader returns null when the header named by index 15 is missing. indexOf then throws
        // NullPointerException, which download's general catch maps to key 8.
        return request.getHeader(downloadStrings[15]).indexOf(downloadStrings[14]) != -1;
    }

    /**
     * A lone char is XORed with 0x2e, this class's index-4 key; other lengths pass through
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2e;
        }
        return chars;
    }

    // Decodes the XOR-obfuscated string constants.
    private static String fromXorChars(char[] chars) {
        // The index modulo 5 picks the key. For example, index 6 gives 1 and so key 86.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
