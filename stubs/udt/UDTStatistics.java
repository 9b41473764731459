/*
 * Stand-in for the UDT library's session statistics (see UDPEndPoint): bytes received and sent.
 */
package udt;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicLong;

public class UDTStatistics {

    private final AtomicLong received = new AtomicLong();
    private final AtomicLong sent = new AtomicLong();

    InputStream count(InputStream in) {
        return new FilterInputStream(in) {
            @Override
            public int read() throws IOException {
                int b = super.read();
                if (b >= 0) received.incrementAndGet();
                return b;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, len);
                if (n > 0) received.addAndGet(n);
                return n;
            }
        };
    }

    OutputStream count(OutputStream out) {
        return new FilterOutputStream(out) {
            @Override
            public void write(int b) throws IOException {
                out.write(b);
                sent.incrementAndGet();
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                sent.addAndGet(len);
            }
        };
    }

    @Override
    public String toString() {
        return "received " + received + " bytes, sent " + sent + " bytes";
    }
}
