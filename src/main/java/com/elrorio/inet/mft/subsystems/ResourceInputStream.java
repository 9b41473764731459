/*
 * Reads a remote file through a pooled file-transfer resource and returns the resource to its pool
 * on close. The constructor opens the remote stream at the given offset. Every read, skip, mark
 * and reset call goes straight to that stream.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.util.IOTools;
import com.elrorio.util.resources.ResourcePool;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceInputStream
extends InputStream {
    private final FileTransferResource resource;
    private final InputStream stream;
    private final ResourcePool pool;
    /**
     * Makes close idempotent, so the resource is released to the pool at most once.
     */
    private boolean closed;

    /**
     * If opening the remote stream throws, nothing is released here, and the resource stays with
     * the caller.
     */
    public ResourceInputStream(FileTransferResource resource, String path, long offset, ResourcePool pool) throws FileTransferException {
        this.resource = resource;
        this.stream = this.resource.getFileTransfer().getInputStream(path, offset);
        this.pool = pool;
    }

    @Override
    public int available() throws IOException {
        return this.stream.available();
    }

    @Override
    public int read() throws IOException {
        return this.stream.read();
    }

    /**
     * The remote stream is closed before the resource goes back to the pool. The flag is set last,
     * so a repeated close returns at once without closing or releasing again.
     */
    @Override
    public void close() {
        if (this.closed) {
            return;
        }
        IOTools.close(this.stream);
        this.pool.release(this.resource);
        this.closed = true;
    }

    @Override
    public void reset() throws IOException {
        this.stream.reset();
    }

    @Override
    public boolean markSupported() {
        return this.stream.markSupported();
    }

    @Override
    public void mark(int readlimit) {
        this.stream.mark(readlimit);
    }

    @Override
    public long skip(long n) throws IOException {
        return this.stream.skip(n);
    }

    @Override
    public int read(byte[] buf) throws IOException {
        return this.stream.read(buf);
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        return this.stream.read(buf, off, len);
    }
}
