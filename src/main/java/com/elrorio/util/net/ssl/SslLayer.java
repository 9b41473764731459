package com.elrorio.util.net.ssl;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLException;

/**
 * Runs an {@link SSLEngine} over a pair of plain streams and offers the decrypted data as a pair of
 * streams. The handshake is driven by whichever side, reader or writer, needs it; a reader and a
 * writer may work in separate threads.
 */
public class SslLayer {

    public static boolean loopGuard;

    /**
     * Zero-length source for wraps that only produce handshake or close records. Having no
     * content, it is never changed.
     */
    private static final ByteBuffer EMPTY = ByteBuffer.allocate(0);

    private final SSLEngine engine;
    private final InputStream in;
    private final OutputStream out;
    private final ReentrantLock readLock = new ReentrantLock();
    private final ReentrantLock writeLock = new ReentrantLock();
    // network data received and not yet unwrapped (write mode)
    private ByteBuffer netIn;
    // application data unwrapped and not yet read (read mode)
    private ByteBuffer appIn;
    private ByteBuffer netOut;

    private final InputStream sslIn = new InputStream() {
        public int read() throws IOException {
            byte[] b = new byte[1];
            int n;
            while ((n = read(b, 0, 1)) == 0) {
                // nothing yet
            }
            // Masking to 0..255 keeps the byte 0xFF from reading as -1, end of stream.
            return n < 0 ? -1 : b[0] & 0xff;
        }

        public int read(byte[] b, int off, int len) throws IOException {
            return SslLayer.this.read(b, off, len);
        }
    };

    private final OutputStream sslOut = new OutputStream() {
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        public void write(byte[] b, int off, int len) throws IOException {
            SslLayer.this.write(b, off, len);
        }

        public void flush() throws IOException {
            // No buffered data waits here, since every wrapped record is already written and
            // flushed.
            out.flush();
        }

        // Sends close_notify: closeOutbound followed by a wrap. The underlying streams stay open.
        public void close() throws IOException {
            engine.closeOutbound();
            handshake(HandshakeStatus.NEED_WRAP);
        }
    };

    public SslLayer(SSLEngine engine, InputStream in, OutputStream out) {
        this.engine = engine;
        this.in = in;
        this.out = out;
        netIn = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
        appIn = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
        // appIn starts in read mode with nothing to read (position = limit = 0). netIn and netOut
        // start in write mode.
        appIn.flip();
        netOut = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
    }

    public InputStream getInputStream() {
        return sslIn;
    }

    public OutputStream getOutputStream() {
        return sslOut;
    }

    /**
     * The read lock lets only one reader unwrap at a time. The method blocks until decrypted bytes
     * are available, and returns -1 once the stream ends or the engine closes.
     */
    private int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        readLock.lock();
        try {
            while (!appIn.hasRemaining()) {
                if (!unwrap()) {
                    return -1;
                }
            }
            // Example: len 100 with 40 decrypted bytes left returns 40, and the rest of b is
            // untouched.
            int n = Math.min(len, appIn.remaining());
            appIn.get(b, off, n);
            return n;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * The write lock is held only around each wrap, so a writer waiting for the peer's handshake
     * data never blocks other wraps. A closed engine raises SSLException.
     */
    private void write(byte[] b, int off, int len) throws IOException {
        ByteBuffer src = ByteBuffer.wrap(b, off, len);
        while (src.hasRemaining()) {
            HandshakeStatus status = engine.getHandshakeStatus();
            if (status == HandshakeStatus.NEED_UNWRAP || status == HandshakeStatus.NEED_UNWRAP_AGAIN) {
                awaitUnwrap();
                continue;
            }
            SSLEngineResult result;
            writeLock.lock();
            try {
                result = wrap(src);
            } finally {
                writeLock.unlock();
            }
            if (result.getStatus() == SSLEngineResult.Status.CLOSED) {
                throw new SSLException("SSL engine closed");
            }
            handshake(result.getHandshakeStatus());
        }
    }

    // Unwraps one record, reading from the network as needed; false at the end of the stream.
    private boolean unwrap() throws IOException {
        for (;;) {
            // Both buffers are switched into the modes engine.unwrap needs. The finally block
            // switches them back even if unwrap throws, so the mode invariants above always hold.
            netIn.flip();
            appIn.compact();
            SSLEngineResult result;
            try {
                result = engine.unwrap(netIn, appIn);
            } finally {
                netIn.compact();
                appIn.flip();
            }
            switch (result.getStatus()) {
                case BUFFER_UNDERFLOW:
                    // A full buffer that still underflows means the record is larger than the
                    // buffer, so it grows by one packet size before reading more.
                    if (!netIn.hasRemaining()) {
                        netIn = grow(netIn, engine.getSession().getPacketBufferSize());
                    }
                    // Reads straight into the backing array, which relies on netIn being a heap
                    // buffer.
                    int n = in.read(netIn.array(), netIn.position(), netIn.remaining());
                    if (n < 0) {
                        return false;
                    }
                    netIn.position(netIn.position() + n);
                    break;
                case BUFFER_OVERFLOW:
                    // The unread plaintext is kept while appIn grows by one application buffer
                    // size.
                    appIn.compact();
                    appIn = grow(appIn, engine.getSession().getApplicationBufferSize());
                    appIn.flip();
                    break;
                case CLOSED:
                    // The closing handshake is finished, for example by answering close_notify,
                    // before end of stream is reported.
                    handshake(result.getHandshakeStatus());
                    return false;
                default:
                    handshake(result.getHandshakeStatus());
                    // True even when only handshake data was consumed. read() loops until
                    // plaintext arrives.
                    return true;
            }
        }
    }

    // Wraps application data (or handshake data) and sends it; call with the write lock held.
    private SSLEngineResult wrap(ByteBuffer src) throws IOException {
        for (;;) {
            // Clearing is valid because the previous record was already written out.
            netOut.clear();
            SSLEngineResult result = engine.wrap(src, netOut);
            if (result.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW) {
                // The buffer grows by one packet size per overflow, and the wrap is retried.
                netOut = ByteBuffer.allocate(netOut.capacity() + engine.getSession().getPacketBufferSize());
                continue;
            }
            netOut.flip();
            out.write(netOut.array(), 0, netOut.limit());
            out.flush();
            return result;
        }
    }

    // Runs delegated tasks and sends handshake data until the engine waits for the peer or is done.
    private void handshake(HandshakeStatus status) throws IOException {
        // Returns when the engine needs the peer's data or has finished. Delegated tasks run on
        // the calling thread. No wrap happens after outbound is done.
        for (;;) {
            if (status == HandshakeStatus.NEED_TASK) {
                Runnable task;
                while ((task = engine.getDelegatedTask()) != null) {
                    task.run();
                }
                status = engine.getHandshakeStatus();
            } else if (status == HandshakeStatus.NEED_WRAP && !engine.isOutboundDone()) {
                writeLock.lock();
                try {
                    status = wrap(EMPTY).getHandshakeStatus();
                } finally {
                    writeLock.unlock();
                }
            } else {
                return;
            }
        }
    }

    // The writer needs the peer's handshake data: unwrap it here, or let a running reader do it.
    private void awaitUnwrap() throws IOException {
        // tryLock avoids blocking behind a reader already waiting in in.read(). That reader
        // unwraps the handshake data, and the writer re-checks the status after a 5 ms pause.
        if (readLock.tryLock()) {
            try {
                if (!unwrap()) {
                    throw new EOFException();
                }
            } finally {
                readLock.unlock();
            }
        } else {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
    }

    // Copies a buffer in write mode into a larger one, left in write mode.
    private static ByteBuffer grow(ByteBuffer buffer, int more) {
        // Example: a full buffer of capacity 100 with more = 50 becomes capacity 150 at position
        // 100. The old buffer is left drained and must not be reused.
        ByteBuffer larger = ByteBuffer.allocate(buffer.capacity() + more);
        buffer.flip();
        larger.put(buffer);
        return larger;
    }
}
