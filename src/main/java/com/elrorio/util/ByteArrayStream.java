/*
 * Holds bytes as a first-in, first-out queue: writes append at writePos, reads consume from
 * readPos, and available() is the gap between them. Every method that moves either position is
 * synchronized on the instance, and the byte[] overloads delegate to those synchronized methods.
 * Writes call adjustSpace before copying, so capacity is settled before any byte lands.
 */
package com.elrorio.util;

/**
 * This class provides effective way of storing and retrieving
 * sequential bytes.
 */
public class ByteArrayStream {

    private static final int EOF = -1;
    private static final int DEFAULT_LENGTH = 10;

    private byte[] buf;
    private int readPos;
    private int writePos;

    public ByteArrayStream(byte[] bytes) {
        Assert.notNull(bytes);
        // The array is cloned and wholly marked unread, so later changes by the caller do not
        // reach the stream.
        buf = bytes.clone();
        writePos = buf.length;
    }

    public ByteArrayStream(int length) {
        buf = new byte[length];
    }

    public ByteArrayStream() {
        this(DEFAULT_LENGTH);
    }

    public synchronized int available() {
        return writePos - readPos;
    }

    public synchronized void write(int b) {
        adjustSpace(1);
        buf[writePos++] = (byte) (b & 0xff);
    }

    public synchronized void write(byte[] bytes, int offset, int len) {
        Assert.isValidArray(bytes, offset, len);
        adjustSpace(len);
        System.arraycopy(bytes, offset, buf, writePos, len);
        writePos += len;
    }

    public void write(byte[] bytes) {
        write(bytes, 0, bytes.length);
    }

    public synchronized int read() {
        if(available() == 0) {
            return EOF;
        } else {
            return buf[readPos++] & 0xff;
        }
    }

    public synchronized int read(byte[] bytes, int offset, int len) {
        Assert.isValidArray(bytes, offset, len);
        if(available() == 0)
            return EOF;
        
        // Reads return fewer bytes than asked when fewer are stored, for example 3 of 8.
        int cnt = (available() > len) ? len : available();
        System.arraycopy(buf, readPos, bytes, offset, cnt);
        readPos += cnt;
        return cnt;
    }

    public int read(byte[] bytes) {
        return read(bytes, 0, bytes.length);
    }

    private void adjustSpace(int length) {
        // Spare tail room is enough; bytes already read are not reclaimed.
        if (buf.length - writePos >= length) {
            return;
        }

        // grow by doubling and move unread bytes to the start
        int spaceRequired = available() + length;
        // A zero-length start array would never grow by doubling, so DEFAULT_LENGTH is used
        // instead. For example, length 10 with readPos 4 and writePos 10, writing 3 needs 9, so
        // the size stays 10 and the 6 unread bytes move to index 0.
        int newSize = buf.length > 0 ? buf.length : DEFAULT_LENGTH;
        while (newSize < spaceRequired)
            newSize *= 2;

        byte[] newBuf = new byte[newSize];
        System.arraycopy(buf, readPos, newBuf, 0, available());
        int pos = available();
        buf = newBuf;
        readPos = 0;
        writePos = pos;
    }
}
