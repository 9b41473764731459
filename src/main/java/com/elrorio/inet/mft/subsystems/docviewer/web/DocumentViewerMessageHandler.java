/*
 * Handles the document viewer over the web. On a protocol event it binds itself on the connection
 * to the three viewer message types. A viewer-page request is validated and rendered as a JSP. A
 * conversion request is validated, its file is resolved with download-permission, account and
 * secure-channel checks, and a DocumentViewRequest is posted to the Domain. The resulting Document
 * is written under a per-user temp directory and stored in a session-scoped Registry keyed by
 * logical name. A download looks that name up in the Registry, repeats the permission checks on
 * the document's virtual path, and streams the local file.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.TransferEventHandler;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.OperationContextHolder;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.mft.DocumentViewRequest;
import com.elrorio.inet.mft.subsystems.docviewer.Document;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.FileView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.PlainTextView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.vfs.AccountRequest;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileAccessException2;
import com.elrorio.inet.vfs.VirtualFileIOException;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.PermissionException;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

public class DocumentViewerMessageHandler implements TransferEventHandler, GetDocumentViewerMessage.Handler, ConvertDocumentMessage.Handler, GetDocumentMessage.Handler {
    /**
     * First directory segment under the servlet temp directory in getTargetDir.
     */
    private static final String ROOT_DIR = decode(toScrambledChars(""));
    /**
     * Session attribute holding the Registry; DocumentRegistryCleaner finds the Registry only if
     * it uses this same name.
     */
    public static final String REGISTRY_SESSION_ATTRIBUTE = decode(toScrambledChars(""));
    /**
     * Resolves paths against the session in resolveFile.
     */
    private final VirtualFileStore operationService;
    private final Logger logger;
    private static final String[] strings = new String[]{decode(toScrambledChars("")), decode(toScrambledChars("")), decode(toScrambledChars("")), decode(toScrambledChars("")), decode(toScrambledChars("")), decode(toScrambledChars("")), decode(toScrambledChars("")), decode(toScrambledChars("")), decode(toScrambledChars("")), decode(toScrambledChars(""))};

    public DocumentViewerMessageHandler(VirtualFileStore operationService) {
        // A null store is rejected at construction instead of failing on the first request.
        Assert.notNull(operationService);
        this.operationService = operationService;
        this.logger = Logger.getLogger(strings[6]);
    }

    public void handle(ProtocolEvent event) {
        ConnectionContext connectionContext = event.getState();
        // Each type is stored as a connection attribute under its own name and bound to this
        // handler, so a message of that type reaches the matching handle overload through its
        // accept.
        connectionContext.setAttribute(strings[9], GetDocumentViewerMessage.class);
        connectionContext.bind(GetDocumentViewerMessage.class, this);
        connectionContext.setAttribute(strings[7], ConvertDocumentMessage.class);
        connectionContext.bind(ConvertDocumentMessage.class, this);
        connectionContext.setAttribute(strings[8], GetDocumentMessage.class);
        connectionContext.bind(GetDocumentMessage.class, this);
    }

    public void handle(GetDocumentViewerMessage message) {
        boolean earlyExit = GetDocumentViewerMessage.earlyExit;
        ResponseResult result = message.getResult();
        (new DocumentValidator()).validate((WebMsg) message, result);
        // The page is chosen by validation success, and it is rendered on failure too, so viewer
        // errors appear as a page with the result and file name rather than as an HTTP status.
        View view = new JstlView(result.isSuccess() ? strings[5] : strings[4]);
        view.addObject(result);
        view.addObject(strings[3], message.getFilename());
        view.render(message.getRequest(), message.getResponse());
        message.setHandled();
        if (earlyExit) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }

    }

    public void handle(ConvertDocumentMessage message) {
        RequestContext requestContext = message.getRequestContext();
        ResponseResult result = message.getResult();
        (new DocumentValidator()).validate((WebMsg) message, result);
        // Any validation error, including a request that is not a POST, is answered with 404.
        if (result.isError()) {
            this.sendError(404, message.getResponse());
            message.setHandled();
        } else {
            String logicalName = message.getLogicalName();

            Registry registry;
            try {
                registry = this.getRegistry(requestContext);
                // Converts only when nothing is registered under the logical name, so a repeated
                // request reuses the existing Document instead of converting again.
                if (registry.get(logicalName) == null) {
                    registry.set(this.convert(message));
                }
            } catch (Exception e) {
                this.logger.log(Level.WARNING, strings[2], e);
                logicalName = strings[0];
            }

            (new PlainTextView(String.format(strings[1], logicalName))).render(message.getRequest(), message.getResponse());
            message.setHandled();
        }
    }

    public void handle(GetDocumentMessage message) {
        ResponseResult result = message.getResult();
        (new DocumentValidator()).validate((WebMsg) message, result);
        // A missing or invalid logical name gives 404 before the session is touched.
        if (result.isError()) {
            this.sendError(404, message.getResponse());
            message.setHandled();
        } else {
            try {
                Registry registry = this.getRegistry(message.getRequestContext());
                Document document = registry.get(message.getLogicalName());
                // An unknown logical name gives 404; the early return avoids calling setHandled a
                // second time below.
                if (document == null) {
                    this.sendError(404, message.getResponse());
                    message.setHandled();
                    return;
                }

                // Only the exceptions from this call matter: permissions and the secure-channel
                // rule are checked again at download time against the virtual path, while the
                // bytes come from the Document's local path.
                this.resolveFile(document.getVirtualPath(), message.getConnectionContext(), message.getRequest().isSecure());
                FileView view = new FileView(document.getLocalPath());
                view.render(message.getRequest(), message.getResponse());
            } catch (VirtualFileIOException e) {
                this.sendError(403, message.getResponse());
            } catch (VirtualFileAccessException2 e) {
                this.sendError(404, message.getResponse());
            } catch (Exception e) {
                this.sendError(500, message.getResponse());
            }

            message.setHandled();
        }
    }

    private Document convert(ConvertDocumentMessage message) throws Exception {
        // The cast requires a local file; anything else throws ClassCastException, which
        // handle(ConvertDocumentMessage) catches and logs.
        LocalVirtualFile file = (LocalVirtualFile) this.resolveFile(message.getFilename(), message.getConnectionContext(), message.getRequest().isSecure());
        String logicalName = message.getLogicalName();
        String sourcePath = (new File(file.getAbsolutePath2())).getAbsolutePath();
        String targetPath = this.getTargetDir(message.getRequestContext()).getAbsolutePath();
        // Domain.post performs the conversion. Recording the virtual path on the Document lets
        // handle(GetDocumentMessage) re-check permissions later.
        Document document = message.getDomain().post(new DocumentViewRequest(sourcePath, targetPath, logicalName)).getDocument();
        document.setVirtualPath(file.getPath());
        return document;
    }

    /**
     * Creates a Registry on first use in an HTTP session and stores it there; later calls in the
     * same session return that instance.
     */
    private Registry getRegistry(RequestContext context) {
        Registry registry = (Registry) context.getHttpSessionAttribute(REGISTRY_SESSION_ATTRIBUTE);
        if (registry == null) {
            registry = new Registry();
            context.setHttpSessionAttribute(REGISTRY_SESSION_ATTRIBUTE, registry);
        }

        return registry;
    }

    /**
     * Resolves the path, then checks permission, then checks security. Any failed check throws
     * before the file is returned.
     */
    private VirtualFile resolveFile(String path, ConnectionContext connectionContext, boolean secure) throws Exception {
        SessionContext sessionContext = (SessionContext) OperationContextHolder.OPERATION_CONTEXT.get(connectionContext);
        VirtualFile file = this.operationService.resolveFile(sessionContext, path);
        this.checkOperationPermission(connectionContext, file);
        this.checkSecurity(file, secure);
        return file;
    }

    private void checkOperationPermission(ConnectionContext connectionContext, VirtualFile file) throws PermissionException {
        // Downloading must be allowed by the file's permissions. After that, an AccountRequest is
        // posted on the connection, and any exception it raises is wrapped in a
        // PermissionException.
        if (!file.getAccessPermissions().isFileDownloadingAllowed()) {
            throw new PermissionException();
        } else {
            try {
                SessionContext sessionContext = (SessionContext) OperationContextHolder.OPERATION_CONTEXT.get(connectionContext);
                connectionContext.post(new AccountRequest(sessionContext.account, file));
            } catch (Exception e) {
                throw new PermissionException(e);
            }
        }
    }

    private void checkSecurity(VirtualFile file, boolean secure) {
        // A secured file may be reached only through a request whose isSecure is true.
        if (file.isSecured() && !secure) {
            throw new SecurityException();
        }
    }

    private File getTargetDir(RequestContext context) {
        AuthToken authentication = context.getAuthentication();
        // Builds tempDir/ROOT_DIR/domain/username. For example, domain d1 and user bob give
        // ROOT_DIR, d1 and bob joined by File.separator under the servlet temp directory. A null
        // authentication throws NullPointerException here.
        return new File(WebTools.getTempDirectory(context.getRequest().getSession().getServletContext()), ROOT_DIR + File.separator + authentication.getDomain() + File.separator + authentication.getUsername());
    }

    private void sendError(int status, HttpServletResponse response) {
        try {
            // If sendError fails with IOException, the response buffer is reset and the status is
            // set directly. Per the servlet API, reset throws IllegalStateException once the
            // response is committed.
            response.sendError(status);
        } catch (IOException e) {
            response.reset();
            response.setStatus(status);
        }

    }

    /**
     * Only a single-char array is XORed, with 0x1a, before decoding.
     */
    private static char[] toScrambledChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1a;
        }
        return chars;
    }

    // Undoes the XOR applied to the embedded strings.
    private static String decode(char[] chars) {
        // Keys cycle by position mod 5 through 18, 51, 30, 119, 26; for example, position 3 uses
        // 119.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
