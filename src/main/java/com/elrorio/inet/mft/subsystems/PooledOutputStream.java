/*
 * Wraps an output stream opened on a remote file through a pooled FileTransferResource, and hands
 * that resource back to its ResourcePool on close. Writes and flushes pass straight to the
 * underlying stream. Close takes effect at most once and closes the stream before releasing the
 * session, so the session never returns to the pool with this stream still open.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.util.IOTools;
import com.elrorio.util.resources.ResourcePool;

import java.io.IOException;
import java.io.OutputStream;

public final class PooledOutputStream
        extends OutputStream {

    private final FileTransferResource transferSession;
    private final OutputStream os;
    private final ResourcePool providers;
    /**
     * Guards close so that a second call neither closes the stream again nor releases the session
     * twice.
     */
    private boolean closed;

    public PooledOutputStream(FileTransferResource transferSession, String remoteFile, long offset,
                              ResourcePool providers)
            throws FileTransferException {
        this.transferSession = transferSession;
        // The stream is opened in the constructor; if this throws, no stream exists and the
        // session is not released here.
        this.os = this.transferSession.getFileTransfer().getOutputStream(remoteFile, offset, false);
        this.providers = providers;
    }

    /*
     * (non-Javadoc)
     *
     * @see OutputStream#close()
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        IOTools.close(os);
        providers.release(transferSession);
        // Set only after the release, so an exception from release leaves the stream open to
        // another close attempt.
        closed = true;
    }

    /*
     * (non-Javadoc)
     *
     * @see OutputStream#flush()
     */
    @Override
    public void flush() throws IOException {
        os.flush();
    }

    /*
     * (non-Javadoc)
     *
     * @see OutputStream#write(int)
     */
    @Override
    public void write(int b) throws IOException {
        os.write(b);
    }

    /*
     * (non-Javadoc)
     *
     * @see OutputStream#write(byte[])
     */
    @Override
    public void write(byte[] b) throws IOException {
        os.write(b);
    }

    /*
     * (non-Javadoc)
     *
     * @see OutputStream#write(byte[], int, int)
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        os.write(b, off, len);
    }
}
