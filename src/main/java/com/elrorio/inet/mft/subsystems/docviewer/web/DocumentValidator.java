/*
 * Checks the three document-viewer messages and records any failure on the ResponseResult instead
 * of throwing, so callers read the result afterwards. A viewer-page request fails when its file is
 * remote or is not an existing regular file. A conversion must be a POST for a valid file. A
 * download needs a logical name that passes StringTools.isValidString. Paths are resolved through
 * the connection of the SessionContext that OperationContextHolder holds for the connection
 * context.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.OperationContextHolder;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.subsystems.RemoteTransferFile;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.inet.vfs.InvalidDirectoryException;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.StringTools;

class DocumentValidator implements Validator {
    /**
     * Index 0 marks an invalid viewer file and index 1 a remote viewer file. Index 2 marks a
     * non-POST conversion. Index 3 is shared by a failed conversion file check and a bad logical
     * name.
     */
    private static final String[] errorKeys = new String[]{decode(toScrambledChars("")), decode(toScrambledChars("")), decode(toScrambledChars("")), decode(toScrambledChars(""))};

    public void validate(WebMsg message, ResponseResult result) {
        // Dispatches on the runtime type of the message. With earlyExit false, the default, each
        // matching branch returns after validating, so only a message of none of the three types
        // reaches the IllegalArgumentException.
        boolean earlyExit = GetDocumentViewerMessage.earlyExit;
        if (message instanceof ConvertDocumentMessage) {
            this.validate((ConvertDocumentMessage) message, result);
            if (!earlyExit) {
                return;
            }
        }

        if (message instanceof GetDocumentMessage) {
            this.validate((GetDocumentMessage) message, result);
            if (!earlyExit) {
                return;
            }
        }

        if (message instanceof GetDocumentViewerMessage) {
            this.validate((GetDocumentViewerMessage) message, result);
            if (!earlyExit) {
                return;
            }
        }

        throw new IllegalArgumentException();
    }

    public void validate(GetDocumentViewerMessage message, ResponseResult result) {
        VirtualFile file = this.resolveFile(message.getFilename(), message.getConnectionContext());
        // Remoteness is tested first, so a remote file gets errorKeys[1] rather than the general
        // key. A null file is not an instance of anything, so it falls through to errorKeys[0].
        if (this.isRemote(file)) {
            result.setErrorKey(errorKeys[1]);
        } else if (!this.isValid(file)) {
            result.setErrorKey(errorKeys[0]);
        }
    }

    public void validate(GetDocumentMessage message, ResponseResult result) {
        if (!StringTools.isValidString(message.getLogicalName())) {
            result.setText(errorKeys[3], false);
        }
    }

    public void validate(ConvertDocumentMessage message, ResponseResult result) {
        // Non-POST conversions are rejected before any path is resolved.
        if (!message.getRequestContext().isPostMethod()) {
            result.setText(errorKeys[2], false);
        } else {
            VirtualFile file = this.resolveFile(message.getFilename(), message.getConnectionContext());
            if (!this.isValid(file)) {
                result.setText(errorKeys[3], false);
            }
        }
    }

    private boolean isValid(VirtualFile file) {
        // The null check comes before exists and isDirectory, so an unresolved path yields false
        // instead of a NullPointerException.
        return !this.isRemote(file) && file != null && file.exists() && !file.isDirectory();
    }

    private boolean isRemote(VirtualFile file) {
        return file instanceof RemoteTransferFile;
    }

    private VirtualFile resolveFile(String path, ConnectionContext connectionContext) {
        // A path that fails isValidString gives null without touching the session, and isValid
        // then treats that null as invalid.
        if (!StringTools.isValidString(path)) {
            return null;
        } else {
            try {
                SessionContext sessionContext = (SessionContext) OperationContextHolder.OPERATION_CONTEXT.get(connectionContext);
                VirtualFile file = sessionContext.connection.resolve(path);
                return file;
            } catch (InvalidDirectoryException e) {
                return null;
            }
        }
    }

    /**
     * Only a single-char array is XORed, with 0x2f, before decoding.
     */
    private static char[] toScrambledChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2f;
        }
        return chars;
    }

    // Undoes the XOR applied to the embedded strings.
    private static String decode(char[] chars) {
        // Keys cycle by position mod 5 through 22, 39, 18, 29, 47; for example, position 9 uses
        // 47.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
