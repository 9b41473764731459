/*
 * Stores an uploaded request body as a file in the virtual store. After registration,
 * handle(PutMsg) resolves the target and its parent and rejects the upload with 409 when there is
 * no parent path, the parent is not a directory, or the target is a directory. Otherwise the body
 * stream is written through setFileContent at an offset read from a range header, which applies
 * only when the file already exists. The reply is 204 for an existing file or 201 for a new one,
 * with the resulting length in a header. Store I/O failures become a 507 XML error, permission
 * failures 403, and anything else 500.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.mft.transport.web.storage.webdav.messages.PutMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.XMLWriter;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.inet.vfs.VirtualFileIOException;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PutMsgHandler extends AbstractMessageHandler implements PutMsg.Handler {
    
    /**
     * Prefix a range header value must start with before an offset is read from it.
     */
    private static final String CONTENT_RANGE_PREFIX = decodeString(xorChars(""));
    
    /**
     * Strings used by position: 0 is the range header name, 1 the context attribute key, 2 the
     * length reply header, and 3 to 7 the parts of the 507 XML body.
     */
    private static final String[] decodedStrings = new String[]{
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
    };
    
    public PutMsgHandler(VirtualFileStore operationService) {
        super(operationService);
    }

    @Override
    public void handle(ProtocolEvent msg) {
        ConnectionContext state = msg.getState();
        state.setAttribute(decodedStrings[1], PutMsg.class);
        state.bind(PutMsg.class, this);
    }
    
    @Override
    public void handle(PutMsg msg) {
        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();
        try {
            String relativeReqPath = getRelativePath(request);
            String parentReqPath = getParentPath(relativeReqPath);
            ConnectionContext cc = msg.getConnectionContext();
            SessionContext sc = getOperationContext(msg.getConnectionContext());
            
            VirtualFile resource = operationService.resolveFile(sc, relativeReqPath);
            VirtualFile parent = operationService.resolveFile(sc, parentReqPath);
            
            if (parentReqPath == null || !parent.isDirectory() || resource.isDirectory()) {
                sendError(response, HttpServletResponse.SC_CONFLICT);
            } else {
                long offset = 0;
                // Whether the target existed decides both whether an offset is read and which
                // status is sent. New files are always written from offset 0.
                boolean operation = resource.exists();
                if (operation)
                    offset = getOffsetValue(request);
                setFileContent(resource, request.getInputStream(), cc, offset);
                response.setStatus(operation ? HttpServletResponse.SC_NO_CONTENT : HttpServletResponse.SC_CREATED);
                // The length is read after the write, so it reports the file's size including the
                // uploaded data.
                response.setHeader(decodedStrings[2], String.valueOf(resource.getLength()));
            }
        } catch (VirtualFileIOException ex) {
            // Any VirtualFileIOException is reported as a storage-full 507 response rather than a
            // plain error status.
            sendQuotaExceededError(response);
        } catch (PermissionException ex) {
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
        } catch (HandleException ex) {
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
        } catch (Throwable ex) {
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            msg.setHandled();
        }
        
    }
    
    /**
     * Returns 0 when the header is absent or not a valid string, lacks the prefix, has nothing
     * after the prefix, or has no delimiter. Otherwise the text before the delimiter is parsed as
     * a long. A parse failure throws NumberFormatException, which handle() turns into a 500.
     */
    private long getOffsetValue(HttpServletRequest request) {
        String contentRangeValue = request.getHeader(decodedStrings[0]);
        if (!StringTools.isValidString(contentRangeValue) || !contentRangeValue.startsWith(CONTENT_RANGE_PREFIX))
            return 0;
        String str = contentRangeValue.substring(CONTENT_RANGE_PREFIX.length());
        if (!StringTools.isValidString(str)) {
            return 0;
        }
        
        int loc = str.indexOf("");
        if (loc == -1) {
            return 0;
        }
        long offset = Long.parseLong(str.substring(0, loc));
        return offset;
    }
    
    /**
     * Writes status 507 with an XML error body made of a header, an opening element built from a
     * template and a namespace string, one empty child, and the closing element. If obtaining the
     * writer or writing fails with IOException, the reply falls back to 403.
     */
    private void sendQuotaExceededError(HttpServletResponse response) {
        try {
            // 507 Insufficient Storage
            response.setStatus(507);
            response.setContentType(decodedStrings[6]);
            XMLWriter writer = new XMLWriter(response.getWriter());
            writer.writeXMLHeader();
            writer.writeElement(null, String.format(decodedStrings[7], decodedStrings[4]), 0);
            writer.writeElement(null, decodedStrings[5], 2);
            writer.writeElement(null, decodedStrings[3], 1);
            writer.sendData();
        } catch (IOException e) {
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
        }
    }
    
    // Decodes an obfuscated string literal (first step).
    private static char[] xorChars(String string) {
        char[] toCharArray = string.toCharArray();
        if (toCharArray.length == 1)
        toCharArray[0] ^= 58;
        return toCharArray;
    }
    
    // Decodes an obfuscated string literal (second step).
    private static String decodeString(char[] charArray) {
        char[] chars = charArray;
        int length = (chars = charArray).length;
        for (int i = 0; length > i; ++i) {
            // Per-character in-place XOR with a key cycle of length five.
            chars[i] ^= ((i % 5 == 0) ? 2 :
                    ((i % 5 == 1) ? 18 :
                            ((i % 5 == 2) ? 86 :
                                    (i % 5 == 3) ? 22 : 58)));
        }
        return new String(chars).intern();
    }
}
