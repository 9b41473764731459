/*
 * A byte buffer stored in a temporary file opened for random access, with separate read and write
 * positions. Every read and write first seeks to its own index, so reads and writes can be mixed
 * freely on the one file pointer. available is the gap between the two indices. The file is set to
 * be deleted when the JVM exits, and close deletes it at once; finalize calls close when the
 * object is collected. resetWrite only moves the write index back, so later writes overwrite the
 * file from the start.
 */
package com.elrorio.util.buffers;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileBuffer implements Buffer {

    private final File	   		file;
    private final RandomAccessFile data;
    private long		   readIndex;
    private long		   writeIndex;

    public FileBuffer() throws IOException {
        // Label 1 is the file-name prefix and label 0 the suffix; label 2 below is the access mode
        // passed to RandomAccessFile.
        file = File.createTempFile(fileLabels[1], fileLabels[0]);
		file.deleteOnExit();
        data = new RandomAccessFile(file, fileLabels[2]);
	}

    public int read() throws IOException {
		// The seek is needed because a write may have moved the shared file pointer since the last
		// read.
		data.seek(readIndex);
        int b = data.read();
		// On end of file the index stays put, so a later read after more writes picks up at the
		// same spot.
		if (b != -1) readIndex++;
		return b;
	}

    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
	}

    public int read(byte[] buffer, int offset, int len) throws IOException {
		data.seek(readIndex);
        // RandomAccessFile may return fewer bytes than len, so the index moves by the count
        // actually read, or not at all on -1.
        int read = data.read(buffer, offset, len);
		if (read != -1) readIndex += read;
		return read;
	}

    public long available() {
        return writeIndex - readIndex;
	}

    public long getReadIndex() {
		return readIndex;
	}

    public void setReadIndex(long readIndex) {
        // A read index is only valid from 0 up to the last written byte, writeIndex - 1.
        Assert.inRangeInclusive(readIndex, 0L, writeIndex - 1L, fileLabels[3]);
		this.readIndex = readIndex;
	}

    public void write(int b) throws IOException {
		// Writing at writeIndex rather than the file pointer keeps writes from landing where the
		// last read stopped.
		data.seek(writeIndex);
		data.write(b);
		writeIndex++;
	}

    public void write(byte[] buffer) throws IOException {
		write(buffer, 0, buffer.length);
	}

    public void write(byte[] buffer, int offset, int len) throws IOException {
		data.seek(writeIndex);
		data.write(buffer, offset, len);
		writeIndex += len;
	}

    public long getWriteIndex() {
		return writeIndex;
	}

    public void resetWrite() {
		// The file keeps its old bytes; only the position where the next write starts changes.
		writeIndex = 0;
	}

    public void close() {
		// The file handle is released before the file itself is deleted.
		IOTools.close(data);
		file.delete();
	}

    @Override
    protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1){
            chars[0] ^= (int) 110;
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
                case 0: xorValue = (int) 30; break;
                case 1: xorValue = (int) 92; break;
                case 2: xorValue = (int) 78; break;
                case 3: xorValue = (int) 113; break;
                default: xorValue = (int) 110; break;
            }
            tempChar = (char) (tempChar ^ xorValue);
            tempChars[tempIndex] = tempChar;
            i++;
        }
        return new String(decodedChars).intern();
    }

    private static final String[] fileLabels =  {
        xorDecode(xorChars(""))
        , xorDecode(xorChars(""))
        , xorDecode(xorChars(""))
        , xorDecode(xorChars("")),
    };
}
