/*
 * Uploads an input stream over a MessageSession. start first exchanges a NamedLength carrying the
 * file name and size, then starts a ConnectionTask2 on the executor. It then copies the stream as
 * buffer-sized DataMessage chunks with progress callbacks, sends a ConstantMessage as the end
 * marker, and finally awaits the task for transferId. stop sets a volatile flag that the copy loop
 * checks between chunks, so a cancel takes effect only after the current chunk. The private
 * helpers share the buffer, bytesRead and totalBytes.
 */
package com.elrorio.inet;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.net.ConnectionException;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;

public class StreamUploader implements Lifecycle {
    private final MessageSession connection;
    private final long transferId;

    private final byte[] buffer;
    private final InputStream input;
    private final String fileName;
    private final long fileSize;
    private final ProgressListener2 progressListener;
    private final ConnectionTask2 channel;
    /**
     * Volatile because stop may run on a different thread from the one running the copy loop that
     * reads this flag.
     */
    private volatile boolean cancelled;

    /**
     * Holds the result of the latest read: a byte count, or -1 at end of stream. totalBytes
     * accumulates the counts across chunks.
     */
    private int bytesRead;
    private long totalBytes;
    private static final String[] strings = {decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    /**
     * transferId must be greater than zero, and the connection, input, file name and listener must
     * be non-null. fileSize and bufferSize are not checked. The task is only created here; it
     * starts later, in start.
     */
    public StreamUploader(MessageSession connection, long transferId, InputStream input, String fileName, long fileSize,
                          int bufferSize, ExecutorService executorService, ProgressListener2 progressListener) {
        Assert.notNull(connection);
        this.connection = connection;
        Assert.greater(transferId, 0L, strings[10]);
        this.transferId = transferId;
        Assert.notNull(input);
        this.input = input;
        Assert.notNull(fileName);
        this.fileName = fileName;
        this.fileSize = fileSize;
        Assert.notNull(progressListener);
        this.progressListener = progressListener;
        channel = new ConnectionTask2(connection, executorService);
        buffer = new byte[bufferSize];
    }

    /**
     * The steps run in a fixed order: file info, then task start, then copy. closeSession is in a
     * finally block, so the task is awaited even when copying throws.
     */
    public void start() throws IOException {
        sendFileInfo();
        openSession();
        try {
            copyStream();
        } finally {
            closeSession();
        }
    }

    public void stop() {
        cancelled = true;
    }

    @Override
    public String toString() {
        return strings[6]
                + connection + strings[1]
                + ArrayTools.toString(buffer, 10) + strings[8]
                + input + strings[4]
                + fileName + '\'' + strings[0]
                + fileSize + strings[3]
                + progressListener + strings[7]
                + channel + strings[5]
                + cancelled + strings[2]
                + bytesRead + strings[9]
                + totalBytes + '}';
    }

    private void sendFileInfo() throws IOException {
        NamedLength namedLength = new NamedLength(fileName, fileSize);
        connection.exchange(namedLength);
    }

    private void openSession() {
        channel.start();
    }

    private void closeSession() throws IOException {
        channel.await(transferId);
    }

    /**
     * The loop reads ahead, so a chunk is read before each hasMore check. A ConnectionException is
     * rethrown without trying to send the end marker. Any other IOException, such as one from
     * input.read, sends the end marker and is then rethrown.
     */
    private void copyStream() throws IOException {
        try {
            readChunk();
            while (hasMore()) {
                // For example, with a 4096-byte buffer and a 10000-byte stream where every read
                // fills the buffer, the chunks are 4096, 4096 and 1808 bytes, and progress reports
                // 4096, 8192 and 10000.
                sendChunk();
                reportProgress();
                readChunk();
            }
            // The end marker is also sent when the loop stops because of cancellation or a failed
            // task, not only at end of stream.
            sendEnd();
        } catch (ConnectionException e) {
            throw e;
        } catch (IOException e) {
            sendEnd();
            throw e;
        }
    }

    private void readChunk() throws IOException {
        // read may return fewer bytes than the buffer holds, so later steps use bytesRead rather
        // than buffer.length.
        bytesRead = input.read(buffer);
    }

    private boolean hasMore() {
        // The loop continues only while the stream has data, the task has not failed and stop has
        // not been called.
        return !isEndOfStream() && !channel.hasFailed() && !cancelled;
    }

    private boolean isEndOfStream() {
        return bytesRead == -1;
    }

    private void sendChunk() throws IOException {
        connection.send(new DataMessage(buffer, 0, bytesRead));
    }

    private void sendEnd() throws IOException {
        connection.send(new ConstantMessage());
    }

    private void reportProgress() {
        // The running total is a long, so it does not overflow for streams larger than the int
        // range of a single chunk count.
        totalBytes += bytesRead;
        progressListener.onTransferFileProgress(totalBytes);
    }

    private static char[] prepare(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            // A single-character input is pre-XORed with 99. Longer inputs pass through unchanged.
            chars[0] = (char) (chars[0] ^ 99);
        }
        return chars;
    }

    // Reverses the XOR encoding of a string constant.
    private static String decode(char[] chars) {
        int length = chars.length;
        int index = 0;
        while (length > index) {
            char c = chars[index];
            int position = index % 5;
            // The key cycles every five characters. For example, index 5 returns to position 0 and
            // key 102.
            int key = position == 0 ? 102 : (position == 1 ? 104 : (position == 2 ? 111 : (position == 3 ? 15 : 99)));
            chars[index] = (char) (c ^ key);
            ++index;
        }
        return new String(chars).intern();
    }

}
