/*
 * Forwards drop zone upload callbacks to an UploadProgressToken, recording byte counts, completion
 * and error messages. It also keeps the reported exception in failure for
 * DropZoneController.upload to rethrow after the upload call returns.
 */
package com.elrorio.inet.mft.subsystems.dropzone.web.servlet;

import com.elrorio.inet.mft.DropZone;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;

class UploadProgressListener implements DropZone.UploadListener {
        final DropZoneController controller;

        private UploadProgressToken progressToken;
        Exception failure;

        UploadProgressListener(DropZoneController controller, UploadProgressToken token) {
            this.controller = controller;
            progressToken = token;
        }

        public void onProgress(DropZone dropZone, long bytesCopied) {
            progressToken.setBytesCopied(bytesCopied);
        }

        public void onCompleted(DropZone dropZone, long bytesCopied) {
            progressToken.setBytesCopied(bytesCopied);
            progressToken.setComplete();
        }

        public void onError(DropZone dropZone, Exception exception) {
            // A later error overwrites an earlier one, and the token's error key becomes the
            // exception's message.
            failure = exception;
            progressToken.setErrorKey(exception.getMessage());
        }
    }
