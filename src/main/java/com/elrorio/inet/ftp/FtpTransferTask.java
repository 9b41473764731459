/*
 * Runs one data-connection transfer, upload or download, on a daemon thread, and tears the
 * connection down when the transfer ends or is cancelled. A start method picks the direction by
 * setting exactly one of source and sink, then starts a thread on this task; execute reads that
 * choice and hands the streams to the current DataTransferMode. The task listens for RequestEvent
 * on the owning context and cancels itself when the event belongs to that context. Teardown closes
 * the connection, posts a ConnectionEvent, closes both streams and unbinds the listener. Logging
 * is done at FINE level.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.ResponseEventHandler;
import com.elrorio.inet.ftp.reply.DataTransferMode;
import com.elrorio.inet.ftp.reply.TransferProgressListener;
import com.elrorio.inet.ftp.session.ConnectionEvent;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.task.AbstractTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FtpTransferTask extends AbstractTask implements ResponseEventHandler {
    private final ConnectionContext eventBus;
    private final Connection connection;
    /**
     * Replaceable through setTransferJob; isFinished and execute always use the job held at the
     * moment they are called.
     */
    private DataTransferMode transferJob;
    /**
     * Only one of source and sink is non-null after a start method: a non-null source means
     * upload, a non-null sink means download.
     */
    private InputStream source;
    private OutputStream sink;
    private TransferProgressListener listener;
    private final Logger logger;

    public FtpTransferTask(ConnectionContext eventBus, Connection connection, DataTransferMode transferJob) {
        Assert.notNull(eventBus);
        this.eventBus = eventBus;
        Assert.notNull(connection);
        this.connection = connection;
        Assert.notNull(transferJob);
        this.transferJob = transferJob;
        // From here on, any RequestEvent posted on eventBus reaches handle. The binding is removed
        // only by cancel, or by onDone when the job reports finished.
        this.eventBus.bind(RequestEvent.class, this);
        this.logger = Logger.getLogger(strings[2]);
    }

    public void setTransferJob(DataTransferMode transferJob) {
        Assert.notNull(transferJob);
        this.transferJob = transferJob;
    }

    /**
     * Clears source before setting sink, so execute takes the download branch even if an upload
     * ran earlier on this task. All fields are set before Thread.start, which makes them visible
     * to the new thread.
     */
    public void startDownload(OutputStream output, TransferProgressListener listener) {
        source = null;
        Assert.notNull(output);
        sink = output;
        Assert.notNull(listener);
        this.listener = listener;
        Thread downloadThread = new Thread(this);
        // Daemon status means this thread alone will not keep the JVM running.
        downloadThread.setDaemon(true);
        logDownloadStart();
        downloadThread.start();
    }

    public void startUpload(InputStream input, TransferProgressListener listener) {
        Assert.notNull(input);
        source = input;
        sink = null;
        Assert.notNull(listener);
        this.listener = listener;
        Thread uploadThread = new Thread(this);
        uploadThread.setDaemon(true);
        logUploadStart();
        uploadThread.start();
    }

    public boolean isSecure() {
        return connection instanceof SSLSocketConnection;
    }

    public boolean isFinished() {
        return transferJob.isFinished();
    }

    public boolean isConnectionClosed() {
        return connection.isClosed();
    }

    @Override
    public boolean isCanceled() {
        // Reads the cancellation flag held by AbstractTask, which super.cancel() sets.
        return canceled.isTrue();
    }

    /**
     * Order matters: the flag is set first so that later callbacks see isCanceled true, then the
     * connection is closed and announced, and only then are the local streams closed and the
     * listener unbound.
     */
    @Override
    public void cancel() {
        logCancel();
        super.cancel();
        connection.close();
        eventBus.post(new ConnectionEvent(connection));
        IOTools.close(source);
        IOTools.close(sink);
        eventBus.unbind(RequestEvent.class, this);
    }

    /**
     * Events from other contexts are ignored by reference comparison, so only a request on this
     * task's own context cancels it.
     */
    public void handle(RequestEvent event) {
        if (eventBus != event.getContext())
            return;
        cancel();
    }

    @Override
    protected void execute()
            throws Exception {
        // If neither stream is set, because no start method was called, the method returns without
        // doing anything.
        if (source != null)
            transferJob.upload(source, connection.getOutputStream(), listener);
        else if (sink != null)
            transferJob.download(connection.getInputStream(), sink, listener);
    }

    @Override
    protected void onError(Throwable throwable) {
        // The listener is told the transfer ended with a byte count of 0 and the throwable that
        // caused it.
        logError2(throwable);
        listener.transferCompleted(transferJob, 0L, throwable);
    }

    @Override
    protected void onDone() {
        super.onDone();
        // The connection is kept open and the binding kept while the job is unfinished; the
        // streams are closed either way.
        if (transferJob.isFinished()) {
            connection.close();
            eventBus.post(new ConnectionEvent(connection));
            eventBus.unbind(RequestEvent.class, this);
        }
        IOTools.close(source);
        IOTools.close(sink);
        logDone();
    }

    private void logDownloadStart() {
        // The guard skips describeConnection and String.format entirely when FINE logging is
        // disabled.
        if (logger.isLoggable(Level.FINE)) {
            eventBus.getConnection();
            logger.log(Level.FINE, String.format(strings[0],
                    describeConnection(eventBus.getConnection()), describeConnection(connection)));
        }
    }

    private void logUploadStart() {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(strings[3],
                    describeConnection(eventBus.getConnection()), describeConnection(connection)));
        }
    }

    private void logCancel() {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(strings[1],
                    describeConnection(eventBus.getConnection()), describeConnection(connection)));
        }
    }

    private void logError2(Throwable throwable) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(strings[5],
                    describeConnection(eventBus.getConnection()), describeConnection(connection)), throwable);
        }
    }

    private void logDone() {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(strings[6],
                    describeConnection(eventBus.getConnection()), describeConnection(connection)));
        }
    }

    /**
     * Formats local address and port and remote address and port, in that order, with the pattern
     * in strings[4].
     */
    private String describeConnection(Connection connection) {
        return String.format(strings[4],
                connection.getLocalAddress(), connection.getLocalPort(),
                connection.getRemoteAddress(), connection.getRemotePort()
        );
    }

    /**
     * Indexes 0, 1, 3, 5 and 6 are the log patterns for download start, cancel, upload start,
     * error and done; index 2 is the logger name and index 4 the connection pattern.
     */
    private static final String[] strings;

    /**
     * A one-character input gets an extra XOR with 0x2d; longer inputs are unchanged.
     */
    private static char[] toCharArray(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x2d;
        return chars;
    }

    /**
     * The key cycles every five chars. For example, index 6 gives 6 % 5 = 1 and key 83. The
     * interned result lets equal texts share one instance.
     */
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        String[] strs = new String[7];
        strs[0] = decode(toCharArray(""));
        strs[1] = decode(toCharArray(""));
        strs[2] = decode(toCharArray(""));
        strs[3] = decode(toCharArray(""));
        strs[4] = decode(toCharArray(""));
        strs[5] = decode(toCharArray(""));
        strs[6] = decode(toCharArray(""));
        strings = strs;
    }

}
