package com.elrorio.util;

/**
 * Simple wrapper around byte buffer that offers ample of utility methods to find appropriate
 * content.
 *
 * @see StringTools
 */
public class Buffer {
    private byte[] buffer;
    private int index;

    private static final String[] messages;

    /**
     * Buffer constructor. The following constraint applies:
     * <div class="de_constraints" style="margin-left:5pt">
     * <ul>
     *   <li>size &gt;= 0</li>
     * </ul>
     * </div>
     * @param size initial buffer size
     */
    public Buffer(int size) {
        buffer = new byte[size];
        index = 0;
    }

    /**
     * Returns buffer reference.
     * @return buffer reference
     */
    public byte[] getBuffer() {
        return buffer;
    }

    /**
     * Returns buffer content length.
     * @return buffer content length
     */
    public int getLength() {
        return index;
    }

    /**
     * Returns buffer capacity.
     * @return buffer capacity
     */
    public int getCapacity() {
        return buffer.length;
    }

    /**
     * Sets buffer content length. If length is greater than buffer capacity the buffer
     * is grown first. The following constraint applies:
     * <div class="de_constraints" style="margin-left:5pt">
     * <ul>
     *   <li>length &gt;= 0</li>
     * </ul>
     * </div>
     * @param length new buffer length
     */
    public void setLength(int length) {
        Assert.greaterOrEqual(length, 0, messages[2]);
        if(buffer.length < length)
            allocate(length - index);

        index = length;
    }

    /**
     * Returns the available capacity left in buffer.
     * @return the available capacity left in buffer
     */
    public int available() {
        return buffer.length - index;
    }

    /**
     * Allocates additional capacity in buffer. When the buffer has to grow, its new capacity
     * is 1.5 times the required capacity.
     * @param length the amount of capacity in buffer to allocate.
     */
    public void allocate(int length) {
        if(available() > length)
            return;

        int additionalSize = length - available();
        byte[] tempBuffer = new byte[(int)((buffer.length + additionalSize) * 1.5)];
        System.arraycopy(buffer, 0, tempBuffer, 0, index);
        buffer = tempBuffer;
    }

    /**
     * Appends single byte to the end of this buffer.
     * @param newByte byte to append
     * @return this buffer
     */
    public Buffer append(byte newByte) {
        allocate(1);
        buffer[index] = newByte;
        index++;
        return this;
    }

    /**
     * Appends bytes as subarray to the end of this buffer. A copying operation is executed internally.
     * The arguments are checked with Assert.isValidArray.
     * @param newBytes source bytes to append
     * @param offset start offset in newBytes
     * @param len number of bytes to append
     * @return this buffer
     */
    public Buffer append(
                         byte[] newBytes,
                         int offset,
                         int len) {
        Assert.isValidArray(newBytes, offset, len);
        allocate(len);
        System.arraycopy(newBytes, offset, buffer, index, len);
        index += len;
        return this;
    }

    /**
     * Appends byte array to the end of this buffer. A copying operation is executed internally.
     * @param newBytes bytes to append
     * @return this buffer
     */
    public Buffer append(byte[] newBytes) {
        return append(newBytes, 0, newBytes.length);
    }

    /**
     * Inserts array to the buffer at specified offset. A copying operation is executed internally. The
     * following constraint applies:
     * <div class="de_constraints" style="margin-left:5pt">
     * <ul>
     *   <li>newBytes, offset and len are checked with Assert.isValidArray</li>
     *   <li>destOffset &gt;= 0 ; destOffset &lt;= this.index</li>
     * </ul>
     * </div>
     * @param destOffset offset at which to insert new buffer
     * @param newBytes bytes to insert
     * @param offset start offset in newBytes to get data from
     * @param len length of insertion data
     * @return this buffer
     */
    public Buffer insert(
                         int destOffset,
                         byte[] newBytes,
                         int offset,
                         int len) {
        Assert.inRangeInclusive(destOffset, 0, index, messages[0]);
        Assert.isValidArray(newBytes, offset, len);

        int newIndex = destOffset + len;
        int tempSize = index - destOffset;
        allocate(newIndex + tempSize - index);
        System.arraycopy(buffer, destOffset, buffer, newIndex, tempSize);
        System.arraycopy(newBytes, offset, buffer, destOffset, len);
        index += len;
        return this;
    }

    /**
     * Returns byte from the buffer at specified offset. The following constraint applies:
     * <div class="de_constraints" style="margin-left:5pt">
     * <ul>
     *   <li>offset &gt;= 0 ; offset &lt;= index - 1</li>
     * </ul>
     * </div>
     * @param offset offset in buffer to get byte from
     * @return byte at specified offset
     */
    public byte get(int offset) {
        Assert.inRangeInclusive(offset, 0, index - 1, messages[0]);
        return buffer[offset];
    }

    /**
     * Sets the byte at the specified position in this buffer. The byte previously at the
     * specified position is discarded. If the position equals the buffer length the byte is appended.
     * @param newByte byte to be stored at the specified position.
     * @param offset index of the byte to replace.
     */
    public void set(byte newByte, int offset) {
        Assert.inRangeInclusive(offset, 0, index, messages[0]);
        if(offset < index)
            buffer[offset] = newByte;
        else
            append(newByte);
    }

    /**
     * Sets buffered content starting from offset. After this call the buffer length is
     * offset + len. The following constraint applies:
     * <div class="de_constraints" style="margin-left:5pt">
     * <ul>
     *   <li>sourceBuffer, sourceBufferOffset and len are checked with Assert.isValidArray</li>
     *   <li>offset &lt;= index; offset &gt;= 0</li>
     * </ul>
     * </div>
     * @param sourceBuffer source buffer
     * @param sourceBufferOffset source buffer offset
     * @param len length to set
     * @param offset offset in buffer to set values to.
     */
    public void set(byte[] sourceBuffer, int sourceBufferOffset, int len, int offset) {
        Assert.isValidArray(sourceBuffer, sourceBufferOffset, len);
        Assert.inRangeInclusive(offset, 0, index, messages[4]);
        int diff = len - (index - offset);
        if(diff > 0)
            allocate(diff);

        System.arraycopy(sourceBuffer, sourceBufferOffset, buffer, offset, len);
        index = offset + len;
    }

    /**
     * Returns true if buffered content starts with specified bytes.
     * @param bytes bytes to check
     * @return true if buffered content starts with the bytes
     */
    public boolean startsWith(byte[] bytes) {
        if(getLength() < bytes.length)
            return false;

        for(int i = 0; i < bytes.length; i++) {
            if(bytes[i] != get(i))
                return false;
        }
        return true;
    }

    /**
     * Returns true if buffered content ends with specified bytes.
     * @param bytes bytes to check
     * @return true if buffered content ends with the bytes
     */
    public boolean endsWith(byte[] bytes) {
        if(getLength() < bytes.length)
            return false;

        for(int i = 0, idx = getLength() - bytes.length; i < bytes.length; i++, idx++) {
            if(bytes[i] != get(idx))
                return false;
        }
        return true;
    }

    /**
     * Returns the index in the buffer of the first occurrence of the specified byte.
     * @param b the byte to search for
     * @return the index in the buffer of the first occurrence of the specified byte.
     */
    public int indexOf(byte b) {
        for(int i = 0; i < buffer.length; i++) {
            if(b == buffer[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index in the buffer of the last occurrence of the specified byte.
     * @param b the byte to search for
     * @return the index in the buffer of the last occurrence of the specified byte.
     */
    public int lastIndexOf(byte b) {
        for(int i = buffer.length - 1; i >= 0; i--) {
            if(b == buffer[i])
                return i;
        }
        return -1;
    }

    /**
     * Truncates buffered content at the specified position.
     * The content of buffer after this operation will consist of elements from offset 0 to index.
     * @param index the new buffer length.
     * @return this buffer
     */
    public Buffer delete(int index) {
        Assert.inRangeInclusive(index, 0, this.index - 1, messages[1]);
        this.index = index;
        return this;
    }

    /**
     * Removes the bytes from "startOffset" inclusive to "endOffset" exclusive and shifts
     * any subsequent bytes to the left.
     * @param startOffset the index of the first byte to remove.
     * @param endOffset  the index after the last byte to remove.
     * @return this buffer
     */
    public Buffer delete(int startOffset, int endOffset) {
        Assert.inRangeInclusive(startOffset, 0, endOffset, messages[1]);
        Assert.inRangeInclusive(endOffset, 0, index, messages[3]);
        System.arraycopy(buffer, endOffset, buffer, startOffset, this.index - endOffset);
        this.index -= endOffset - startOffset;
        return this;
    }

    /**
     * Reverses the order of the bytes in the internal byte buffer.
     * @return this buffer
     */
    public Buffer reverse() {
        for(int i = 0, j = index - 1; i < j; i++, j--) {
            byte temp = buffer[i];
            buffer[i] = buffer[j];
            buffer[j] = temp;
        }
        return this;
    }

    /**
     * Resets buffer's index.
     */
    public void reset() {
        index = 0;
    }

    /**
     * Returns byte array of the buffer contents starting from offset and length len.
     * @param offset the start buffered element
     * @param len length of bytes to read
     * @return byte array of the buffer contents starting from offset and length len.
     */
    public byte[] toByteArray(int offset, int len) {
        byte[] newBuffer = new byte[len];
        System.arraycopy(buffer, offset, newBuffer, 0, newBuffer.length);
        return newBuffer;
    }

    /**
     * Returns byte array of the buffer contents.
     * @return byte array of the buffer contents.
     */
    public byte[] toByteArray() {
        return toByteArray(0, index);
    }

    /**
     * Returns string with specified offset and length in the specified encoding
     * @param offset offset in buffer to read string from
     * @param len length
     * @param encoding the name of a supported character encoding.
     * @return this string with specified offset and length in the specified encoding
     */
    public String toString(int offset, int len, String encoding) {
        return StringTools.decode(buffer, offset, len, encoding);
    }

    /**
     * Returns string from specified offset and length of buffer according to specified charset name.
     * @param offset offset in buffer to read string from
     * @param encoding the name of a supported character encoding.
     * @return string from specified offset and length of buffer according to specified charset name.
     */
    public String toString(int offset,
                           String encoding) {
        return toString(offset, getLength() - offset, encoding);
    }

    /**
     * Returns string from offset 0 and length of buffer according to specified charset name.
     * @param encoding the name of a supported character encoding.
     * @return string from offset 0 and length of buffer according to specified charset name.
     */
    public String toString(String encoding) {
        return toString(0, getLength(), encoding);
    }

    static {
        messages =
        new String[] {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
        };
    }

    /**
     * Converts an encoded string to characters; a single character gets an extra mask.
     */
    private static char[]  toXorChars(String str) { 

        char[] chars = str.toCharArray(); 

        if (chars.length == 1) chars[0] ^= 123; 

        return chars; 
 
     } 

    /** 
    * Decodes the characters with a repeating five-value XOR key.
    */
    private static String xorDecode(final char[] chars) { 
  
        for (int i = 0; i < chars.length; i++) { 
   
            chars[i] ^= (i % 5 == 0 ? 0x6D : (i % 5 == 1 ? 0x37 : (i % 5 == 2 ? 0x28 : (i % 5 == 3 ? 0x42 : 0x7B)))); 
   
        } 
   
        return new String(chars).intern(); 
 
     } 

}
