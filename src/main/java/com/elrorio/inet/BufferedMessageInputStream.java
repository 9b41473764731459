package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a remote file as the data messages the server streams for it, up to the message that ends the stream.
 */
public class BufferedMessageInputStream extends InputStream {

    private final MessageSession session;
    private DataMessage current;
    private int position;
    private boolean ended;

    public BufferedMessageInputStream(MessageSession session, String path, long size) throws IOException {
        Assert.notNull(session);
        this.session = session;
        // Asks the server to start sending the file. Its data messages are then taken from the
        // session by read.
        session.exchange(new TimedMessage(path, size));
    }

    public int read() throws IOException {
        byte[] one = new byte[1];
        // The mask keeps the result in 0..255, so a 0xFF byte is not mistaken for -1, the end of
        // the stream.
        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        // Skips data messages that are used up. Any other message ends the stream, and checkError
        // raises it if it reports an error.
        while (!ended && (current == null || position == current.length)) {
            Message2 message = session.receive();
            if (message instanceof DataMessage) {
                current = (DataMessage) message;
                position = 0;
            } else {
                ended = true;
                session.checkError(message);
            }
        }
        if (ended) {
            return -1;
        }
        // Copies no more than the current message still holds, so one call never spans two
        // messages.
        int n = Math.min(len, current.length - position);
        System.arraycopy(current.data, current.offset + position, b, off, n);
        position += n;
        return n;
    }

    /**
     * Stop the transfer if it still runs, and read what the server sent up to its end.
     */
    public void close() throws IOException {
        if (!ended) {
            session.send(new CloseRequest());
            // Discards data until the first other message, which ends the transfer.
            while (session.receive() instanceof DataMessage) {
                // drained
            }
            ended = true;
        }
    }
}
