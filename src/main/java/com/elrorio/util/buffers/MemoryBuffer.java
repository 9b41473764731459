/*
 * A growable in-memory byte array with a read index and a write index, 1024 bytes by default. A
 * single-byte write on a full array doubles its length, while a block write grows it by exactly
 * the shortfall. read returns each byte as 0 to 255 and keeps -1 for "nothing left". close drops
 * the array, after which reads and writes throw IOException. The static eventCounter is shared by
 * every instance and by AdaptiveBuffer. A block read flips AbstractEvent.flipped when the counter
 * is nonzero, and a block write raises the counter while flipped is set.
 */
package com.elrorio.util.buffers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;

public class MemoryBuffer implements Buffer {

    private byte[] data;
    private int	   readIndex;
    private int	   writeIndex;
    /**
     * Shared across all instances.
     */
    public static int eventCounter;

    public MemoryBuffer(int size) {
		data = new byte[size];
	}

    public MemoryBuffer() {
		this(1024);
	}

    public int read() throws IOException {
		ensureOpen();
        // Masking with 0xff turns a stored byte of -1 into 255, so a data byte is never mistaken
        // for the end marker.
        return available() > 0 ? (0xff & (int) data[readIndex++]) : -1;
	}

    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
	}

    public int read(byte[] buffer, int offset, int len) throws IOException {
        int abstractEventCounter = eventCounter;
		ensureOpen();
        int available = (int) available();
        // The copy is capped at what remains: with 5 bytes unread and len 8, 5 bytes are copied.
        int actual = len > available ? available : len;
        System.arraycopy(data, readIndex, buffer, offset, actual);
		readIndex += actual;
        // With nothing unread the result is -1 even if len is 0; otherwise it is the count copied.
        int ret = available > 0 ? actual : -1;
        if (abstractEventCounter != 0)  AbstractEvent.flipped = !AbstractEvent.flipped;
        return ret;
    }

    public long available() {
        return writeIndex - readIndex;
	}

    public long getReadIndex() {
		return readIndex;
	}

    public void setReadIndex(long readIndex) {
        // Valid read positions run from 0 to writeIndex - 1; the long is narrowed to int because
        // the array is int-indexed.
        Assert.inRangeInclusive(readIndex, 0L, writeIndex - 1, bufferMessages[1]);
		this.readIndex = (int) readIndex;
	}

    public void write(int b) throws IOException {
		ensureOpen();
        // Growing by data.length doubles the array, for example from 1024 to 2048.
        if (free() == 0) reallocate(data.length);
		data[writeIndex++] = (byte) b;
	}

    public void write(byte[] buffer) throws IOException {
		write(buffer, 0, buffer.length);
	}

    public void write(byte[] buffer, int offset, int len) throws IOException {
        int abstractEventCounter = eventCounter;
		ensureOpen();
        // Growth is just enough to fit: length 1024, writeIndex 1000, len 100 gives free 24 and
        // adds 76, for exactly 1100.
        if (free() < len) reallocate(len - free());
        System.arraycopy(buffer, offset, data, writeIndex, len);
		writeIndex += len;
        if (AbstractEvent.flipped) {
            abstractEventCounter++;
            eventCounter = abstractEventCounter;
        }
    }

    public long getWriteIndex() {
		return writeIndex;
	}

    public void resetWrite() {
		// The array keeps its size and contents; the next writes overwrite from index 0.
		writeIndex = 0;
	}

    public void close() {
		// The dropped array is what ensureOpen checks. available and setReadIndex do not check it.
		data = null;
	}

    private int free() {
		return data.length - writeIndex;
	}

    /**
     * The new array holds the old bytes at the same offsets, so both indices stay valid.
     */
    private void reallocate(int len) {
        byte[] newData = new byte[data.length + len];
        System.arraycopy(data, 0, newData, 0, data.length);
		data = newData;
	}

    private void ensureOpen() throws IOException {
        if (data == null) throw new IOException(bufferMessages[0]);
	}

    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1){
            chars[0] ^= (int) 52;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        int charsLength = chars.length;
        char[] decodedChars = chars;
        int i = 0;
        for (charsLength = charsLength; charsLength > i; charsLength = charsLength) {
            char[] tempChars = decodedChars;
            int tempIndex = i;
            char tempChar = tempChars[tempIndex];
            int xorValue;
            switch(i % 5) {
                case 0: xorValue = (int) 1; break;
                case 1: xorValue = (int) 10; break;
                case 2: xorValue = (int) 42; break;
                case 3: xorValue = (int) 81; break;
                default: xorValue = (int) 52; break;
            }
            tempChar = (char) (tempChar ^ xorValue);
            tempChars[tempIndex] = tempChar;
            i++;
        }
        return new String(decodedChars).intern();
    }

    private static final String[] bufferMessages =  {
        xorDecode(xorChars(""))
        , xorDecode(xorChars(""))
    };
}
