package com.elrorio.inet.mft.transport.web.tokens;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.util.IOTools;

import java.io.InputStream;

/**
 * The progress of the current upload of a web session, kept in its HTTP session: first the
 * request body comes in (uploading), then the uploaded file is copied to its target (copying),
 * and the upload ends complete, with an error, or cancelled.
 */
public class UploadProgressToken implements Token {

    private static final String SESSION_ATTRIBUTE_KEY = UploadProgressToken.class.getName();

    /**
     * PENDING lasts until the first byte count or setFile. ERROR and COMPLETE end the upload.
     */
    private enum State { PENDING, UPLOADING, COPYING, COMPLETE, ERROR }

    /**
     * The fields are volatile because progress requests read them while another thread writes
     * them.
     */
    private volatile State state = State.PENDING;
    private volatile boolean cancelled;
    private volatile long bytesRead;
    private volatile long bytesTotal = -1L;
    private volatile long startTime = System.currentTimeMillis();
    private volatile String filename;
    private volatile String errorKey;
    /**
     * The field is transient, since a stream can't be serialized with the session. It is null
     * after the session is read back.
     */
    private transient volatile InputStream source;

    public static UploadProgressToken newInstance(RequestContext context) {
        UploadProgressToken token = new UploadProgressToken();
        // This replaces any earlier token of the same session.
        context.setHttpSessionAttribute(SESSION_ATTRIBUTE_KEY, token);
        return token;
    }

    public static UploadProgressToken getToken(RequestContext context) {
        return context.getHttpSessionAttribute(SESSION_ATTRIBUTE_KEY);
    }

    public static void removeToken(RequestContext context) {
        context.removeHttpSessionAttribute(SESSION_ATTRIBUTE_KEY);
    }

    public void setContentLength(long contentLength) {
        bytesTotal = contentLength;
    }

    public void setBytesUploaded(long bytesUploaded) {
        // Counts that arrive once copying has begun, or after the end, are ignored, so the state
        // never goes back to UPLOADING.
        if (state == State.PENDING || state == State.UPLOADING) {
            state = State.UPLOADING;
            bytesRead = bytesUploaded;
        }
    }

    /** The upload has come in: its file is copied to the target from now on. */
    public void setFile(String filename, long size) {
        this.filename = filename;
        bytesTotal = size;
        // The count and start time are reset, so speed and remaining time cover only the copy
        // phase.
        bytesRead = 0L;
        startTime = System.currentTimeMillis();
        state = State.COPYING;
    }

    /** The stream that the copy reads: a cancel closes it, which ends the copy. */
    public void setSource(InputStream source) {
        this.source = source;
    }

    public void setBytesCopied(long bytesCopied) {
        bytesRead = bytesCopied;
    }

    public void setComplete() {
        // A recorded error is never turned into completion.
        if (state != State.ERROR) {
            state = State.COMPLETE;
        }
    }

    public void setErrorKey(String errorKey) {
        this.errorKey = errorKey;
        // This always wins, even over COMPLETE.
        state = State.ERROR;
    }

    public void setCanceled() {
        cancelled = true;
        IOTools.close(source);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isPending() {
        return state == State.PENDING;
    }

    public boolean isIndeterminate() {
        return bytesTotal < 0L;
    }

    public boolean isUploading() {
        // A pending upload whose length is known already counts as uploading.
        return state == State.UPLOADING || state == State.PENDING && !isIndeterminate();
    }

    public boolean isCopying() {
        return state == State.COPYING;
    }

    public boolean isComplete() {
        return state == State.COMPLETE;
    }

    public boolean isError() {
        return state == State.ERROR;
    }

    public String getErrorKey() {
        return errorKey;
    }

    public String getFilename() {
        return filename;
    }

    public long getBytesRead() {
        return bytesRead;
    }

    public long getBytesTotal() {
        return bytesTotal;
    }

    /** The share done, in percent (0 while the size is unknown). */
    public double getProgress() {
        long total = bytesTotal;
        // 50 of 200 bytes gives 25.0. More bytes than the total give 100.0.
        return total > 0L ? Math.min(100.0d, bytesRead * 100.0d / total) : 0.0d;
    }

    public int getProgressPercent() {
        // This truncates, so 99.9 gives 99.
        return (int) getProgress();
    }

    public long getElapsedTime() {
        // The value is clamped at 0 in case the clock goes back.
        return Math.max(0L, System.currentTimeMillis() - startTime);
    }

    /** Bytes a millisecond since the phase began. */
    public double getSpeed() {
        long elapsed = getElapsedTime();
        // 5000 bytes in 2000 ms gives 2.5.
        return elapsed > 0L ? (double) bytesRead / elapsed : 0.0d;
    }

    /** The milliseconds left at the current speed, or -1 where they can't be told. */
    public long getRemainingTime() {
        double speed = getSpeed();
        if (isIndeterminate() || speed <= 0.0d) {
            return -1L;
        }
        // A total of 10000, with 5000 read at 2.5, gives 2000 ms.
        return (long) (Math.max(0L, bytesTotal - bytesRead) / speed);
    }
}
