/*
 * Copies one upload stream into a target file and reports the result. run fires an upload-started
 * event, then copies parameters.in to the output in 512-byte chunks, updating the listener and
 * enforcing the byte limit. It then fires a completed upload event and notifies the listener. Any
 * exception instead fires a failed upload event carrying the bytes counted so far, followed by
 * onError. The output is closed in every case, while parameters.in is left open here.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.mft.DropZone;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadStartedEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.IOTools;
import com.elrorio.util.net.TransportAddress;

import java.io.OutputStream;

public class UploadTask implements Runnable {

    private final DropZone.UploadListener listener;
    private final Account account;
    private final DropZone.UploadParameters parameters;
    private final VirtualFile file;
    private final OutputStream output;
    private final UploadLimits limits;
    /**
     * Running total of bytes written, used by progress reports and by the completion and failure
     * events.
     */
    private long bytesSent;
    final DefaultDropZone dropZone;

    public UploadTask(DefaultDropZone dropZone,
                      DropZone.UploadListener listener,
                      Account account,
                      DropZone.UploadParameters parameters,
                      VirtualFile file,
                      OutputStream output,
                      UploadLimits limits) {
        this.dropZone = dropZone;
        this.listener = listener;
        this.account = account;
        this.parameters = parameters;
        this.file = file;
        this.output = output;
        this.limits = limits;
    }

    @Override
    public void run() {
        try {
            fireStarted();
            transfer();
            fireCompleted();
        } catch (Exception e) {
            fireFailed(e);
        } finally {
            closeOutput();
        }
    }

    private void fireStarted() {
        new FileUploadStartedEvent(
                dropZone.eventContext,
                new TransportAddress(parameters.serverHost, parameters.serverPort),
                new TransportAddress(parameters.clientHost, parameters.clientPort),
                account, file, true
        ).fire();
    }

    /**
     * Each chunk is written and counted before the limit is checked, so the chunk that reaches the
     * limit is already in the file. Example: with maxBytes 1000, the first 512 bytes pass, the
     * second chunk brings the total to 1024, which is >= 1000, and LimitExceededException is
     * thrown after 1024 bytes were written.
     */
    private void transfer() throws Exception {
        byte[] buffer = new byte[512];
        int bytesRead;
        while ((bytesRead = parameters.in.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
            reportProgress(bytesRead);
            checkLimits();
        }
    }

    private void checkLimits() throws Exception {
        limits.checkBytes(bytesSent);
    }

    private void reportProgress(int bytesRead) {
        this.bytesSent += bytesRead;
        listener.onProgress(dropZone, bytesSent);
    }

    private void fireCompleted() {
        // The completed event is fired before the listener is told. If firing or the listener
        // throws, run still goes on to fireFailed.
        new FileUploadEvent(dropZone.eventContext,
                new TransportAddress(parameters.serverHost, parameters.serverPort),
                new TransportAddress(parameters.clientHost, parameters.clientPort),
                account,
                file,
                bytesSent,
                parameters.eventAttributes, true).fire();

        listener.onCompleted(dropZone, bytesSent);
    }

    private void copyAttributes(FileUploadEvent event) {
        for (String name : parameters.eventAttributes.keySet()) {
            event.setAttribute(name, parameters.eventAttributes.get(name));
        }
    }

    private void fireFailed(Exception error) {
        new FileUploadEvent(
                dropZone.eventContext,
                new TransportAddress(parameters.serverHost, parameters.serverPort),
                new TransportAddress(parameters.clientHost, parameters.clientPort),
                account, file, bytesSent,
                parameters.eventAttributes,
                false
        ).fire();

        listener.onError(dropZone, error);
    }

    private void closeOutput() {
        IOTools.close(output);
    }

}
