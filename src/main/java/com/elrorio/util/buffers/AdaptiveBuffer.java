/*
 * A byte buffer that starts in memory and moves to a temporary file once the total number of bytes
 * written would pass maxMemorySize. Reads, index calls, resetWrite and close all go to whichever
 * buffer impl currently holds. Each write first calls changeImplementation with the size it is
 * about to add. The switch happens before that write, so with a limit of 1024 and 1000 bytes
 * written, a 30-byte write gives 1030 > 1024 and lands in the file. The move happens at most once,
 * and written is a running total that resetWrite does not lower.
 */
package com.elrorio.util.buffers;

import com.elrorio.util.Assert;

import java.io.IOException;

public class AdaptiveBuffer implements Buffer {

    private final int maxMemorySize;
    private int		  written;
    private Buffer	  impl;
    private boolean	  changed;

    public AdaptiveBuffer(int maxMemorySize) {
        // The limit must be positive. rangeMessage is a static field, so it is set before any
        // constructor runs.
        Assert.greater(maxMemorySize, 0L, rangeMessage);
		this.maxMemorySize = maxMemorySize;
		impl = new MemoryBuffer();
	}

    public int read() throws IOException {
		return impl.read();
	}

    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
	}

    public int read(byte[] buffer, int offset, int len) throws IOException {
		return impl.read(buffer, offset, len);
	}

    public long available() {
		return impl.available();
	}

    public long getReadIndex() {
		return impl.getReadIndex();
	}

    public void setReadIndex(long readIndex) {
		impl.setReadIndex(readIndex);
	}

    public void write(int b) throws IOException {
		changeImplementation(1);
		impl.write(b);
		// Counted only after impl accepted the byte, so a failed write leaves the total unchanged.
		written += 1;
	}

    public void write(byte[] buffer) throws IOException {
		write(buffer, 0, buffer.length);
	}

    public void write(byte[] buffer, int offset, int len) throws IOException {
		changeImplementation(len);
		impl.write(buffer, offset, len);
		// The switch check used len before the write, so the file buffer is already in place when
		// a large block arrives.
		written += len;
	}

    public long getWriteIndex() {
		return impl.getWriteIndex();
	}

    public void resetWrite() {
		impl.resetWrite();
	}

    public void close() {
		impl.close();
	}

    // Moves the content to a file-backed buffer once the memory limit would be exceeded.
    private void changeImplementation(int requested) throws IOException {
        // Snapshot of the counter shared by all MemoryBuffer instances; a nonzero value ends the
        // copy loop below after its first byte.
        int abstractEventCounter = MemoryBuffer.eventCounter;
        if (!changed && written + requested > maxMemorySize) {
            Buffer newImpl = new FileBuffer();
            // The current read position is saved before rewinding to 0, so bytes already read are
            // copied too and the file buffer holds the same content at the same offsets.
            long index = getReadIndex();
            impl.setReadIndex(0L);
            int i;
            // Each read() advances the old buffer's read index, and -1 marks the end of its
            // written data.
            while ((i = impl.read()) != -1) {
                newImpl.write(i);
                if (abstractEventCounter != 0) break;
            }
            // Restoring the saved position means a reader that had consumed 10 bytes continues at
            // byte 10 of the file copy.
            newImpl.setReadIndex(index);
            
            impl = newImpl;
            // The flag keeps the move to a single time; after it, every write goes straight to the
            // file.
            changed = true;
        }
    }

    /**
     * A one-character string gets an extra XOR on its only character before xorDecode runs.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1){
            chars[0] ^= (int) 56;
        }
        return chars;
    }

    /**
     * Each character is XORed in place with a key picked by its index modulo 5, and the interned
     * result is returned.
     */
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
                case 0: xorValue = (int) 121; break;
                case 1: xorValue = (int) 56; break;
                case 2: xorValue = (int) 67; break;
                case 3: xorValue = (int) 19; break;
                default: xorValue = (int) 56; break;
            }
            tempChar = (char) (tempChar ^ xorValue);
            tempChars[tempIndex] = tempChar;
            i++;
        }
        return new String(decodedChars).intern();
    }

    private static final String rangeMessage = xorDecode(xorChars(""));
}
