package com.elrorio.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Implementation of {@link OutputStream} that writes data to Buffer directly
 *
 */
public class BufferOutputStream extends OutputStream {

    private Buffer buffer;

    private int index;

    private static final String message;


    /**
     * Default constructor. The following constraint applies:
     * <div class="de_constraints" style="margin-left:5pt">
     * <ul>
     *   <li>buffer != null</li>
     * </ul>
     * </div>
     * @param buffer Buffer to write into
     */
    public BufferOutputStream(Buffer buffer) {
        setBuffer(buffer);
    }

    /**
     * Returns buffer
     * @return buffer
     */
    public Buffer getBuffer() {
        return buffer;
    }

    /**
     * Sets buffer. The following constraint applies:
     * <div class="de_constraints" style="margin-left:5pt">
     * <ul>
     *   <li>buffer != null</li>
     * </ul>
     * </div>
     * @param buffer buffer to set
     */
    public void setBuffer(Buffer buffer) {
        Assert.notNull(buffer);
        this.buffer = buffer;
        reset();
    }

    /**
     * Returns index
     * @return index
     */
    public int getIndex() {
        return index;
    }

    /**
     * Sets index. The following constraint applies:
     * <div class="de_constraints" style="margin-left:5pt">
     * <ul>
     *   <li>index &gt;= 0</li>
     * </ul>
     * </div>
     * @param index index to set
     */
    public void setIndex(int index) {
        Assert.greaterOrEqual(index, 0, message);
        this.index = index;
    }

    /**
     * Resets index of this output stream
     */
    public void reset() {
        this.index = 0;
    }

    /**
     * Writes a byte to the output stream. If index of this OutputStream
     * is after the end of the underlying buffer an exception will be thrown.
     * @see OutputStream#write(int)
     */
    @Override
    public void write(int i) throws IOException {
        buffer.set((byte)(i & 0xff), index);
        index++;
    }

    /**
     * Writes a byte array to the output stream.
     * If index of this OutputStream is after the end of the underlying buffer an exception will be thrown.
     * @see OutputStream#write(byte[], int, int)
     */
    @Override
    public void write(byte[] bytes, int offset, int len) throws IOException {
        buffer.set(bytes, offset, len, index);
        index += len;
    }

    static {
        message = xorDecode(toXorChars(""));
    }

    /**
    * Converts an encoded string to characters; a single character gets an extra mask.
    */
    private static char[]  toXorChars(String str) { 

        char[] chars = str.toCharArray(); 
        if (chars.length == 1) chars[0] ^= 63; 
        return chars; 
 
     } 

    /** 
    * Decodes the characters with a repeating five-value XOR key.
    */
    private static String xorDecode(final char[] chars) { 
  
        for (int i = 0; i < chars.length; i++) { 
   
            chars[i] ^= (i % 5 == 0 ? 0x20 : (i % 5 == 1 ? 0x36 : (i % 5 == 2 ? 0x61 : (i % 5 == 3 ? 0x2A : 0x3F)))); 
   
        } 
   
        return new String(chars).intern(); 
 
     } 

}
