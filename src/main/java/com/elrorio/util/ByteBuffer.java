package com.elrorio.util;

import java.io.UnsupportedEncodingException;

/**
 * Solution for dynamic binary structures with property 
 * that the size of the structure is unspecified and 
 * it is not practical to use
 * <code>java.io.ByteArrayOutputStream</code> class for 
 * some reasons such speed, for example.
 *
 */
public class ByteBuffer {

    private static final int DEFAULT_BUFFER_SIZE = 8096;

    private byte[] buffer;
    private int bytes;

    /**
     * Creates ByteBuffer of default size
     */
    public ByteBuffer() {
        this(DEFAULT_BUFFER_SIZE);
    }

    /**
     * Initializes ByteBuffer at specified size
     * @param size initial buffer size
     */
    public ByteBuffer(int size) {
        this.buffer = new byte[size];
        this.bytes = 0;
    }

    /**
     * Constructor for ByteBuffer
     * @param buffer array used as ByteBuffer' content
     */
    public ByteBuffer(byte[] buffer) {
        this.buffer = buffer;
        this.bytes += buffer.length;
    }

    /**
     * Appends content of another ByteBuffer.
     * @param bb - buffer that is appending
     */
    public void append(ByteBuffer bb) {
        byte[] b = bb.toByteArray();
        append(b);
    }

    /**
     * Appends new byte' array to exist one.
     * @param b - array that is appending
     * @param offset - array' stating offset
     * @param length - array' length
     */
    public void append(byte[] b, int offset, int length) {
        if(b == null) return;

        expand(bytes + length);

        for(int i = 0; i < length; i++) {
            buffer[bytes++] = b[offset + i];
        }
    }

    /**
     * Appends new byte' array to exist one.
     * @param b - array that is appending
     */
    public void append(byte[] b) {
        if(b == null) 
            return;

        append(b, 0, b.length);
    }

    /**
     * Appends new byte to exist array.
     * @param b - byte that is appending
     */
    public void append(byte b) {
        byte[] nb = new byte[1];
        nb[0] = b;

        append(nb, 0, nb.length);
    }

    /**
     * Appends new byte' array to exist one.
     * @param s - string that is appending
     * @param charset - ChartSetName
     */
    public void append(String s, String charset) throws UnsupportedEncodingException {
        byte b[] = null;

        if(s == null) return;

        if(charset != null)
            b = s.getBytes(charset);
        else 
            b = s.getBytes();

        append(b);
    }

    /**
     * Appends characters, each cast to a byte.
     * @param c - array that is appending
     */
    public void append(char[] c) {
        for(int i = 0; i < c.length; i++)
            append(c[i]);
    }

    /**
     * Appends character cast to a byte.
     * @param c - character that is appending
     */
    public void append(char c) {
        append((byte)c);
    }

    /**
     * Expands buffer
     * @param size - required buffer size
     */
    private void expand(int size) {
        if(size > buffer.length) {
            int NEW_BANK_SIZE = (int)(size * 1.1);
            byte[] newBuffer = new byte[NEW_BANK_SIZE];
            System.arraycopy(buffer, 0, newBuffer, 0, bytes);
            buffer = newBuffer;
        }    
    }

    /**
     * Returns copy of the ByteBuffer' content
     * @return byte array consists of the ByteBuffer' bytes
     */
    public byte[] toByteArray() {
        byte[] content = new byte[bytes];
        System.arraycopy(buffer, 0, content, 0, bytes);
        return content;
    }

    /**
     * @return string consists of the ByteBuffer' bytes
     */
    @Override
    public String toString() {
        return new String(buffer, 0, bytes);
    }

    /**
     * @return string consists of the ByteBuffer' bytes
     */
    public String toString(String charsetName) throws UnsupportedEncodingException {
        return new String(buffer, 0, bytes, charsetName);
    }

    /**
     * @return count of bytes appended to ByteBuffer currently
     */
    public int length() {
        return bytes;
    }

    /**
     * Returns part of source ByteBuffer
     * @param fromOffset - starting offset
     * @param toOffset - ending offset
     * @return ByteBuffer that is a part of source ByteBuffer
     */
    public ByteBuffer getBuffer(int fromOffset, int toOffset) {
        int length = toOffset - fromOffset;

        try {
            byte[] buffer = new byte[length];
            System.arraycopy(this.buffer, fromOffset, buffer, 0, length);
            return new ByteBuffer(buffer);
        } catch(Exception e) {
           return new ByteBuffer();
        }
    }

    /**
     * Returns part of source ByteBuffer
     * @param fromOffset - starting offset
     * @return ByteBuffer that is a part of source ByteBuffer
     */
    public ByteBuffer getBuffer(int fromOffset) {
        return getBuffer(fromOffset, bytes);
    }

    /**
    * Returns the integer index of the specified byte.
    */
    public int indexOf(byte elem, int fromIndex) {
        byte[] bytes = new byte[1];
        bytes[0] = elem;

        return indexOf(bytes, fromIndex);
    }

    /**
    * Returns the integer index of the specified byte.
    */
    public int indexOf(byte elem) {
        return indexOf(elem, 0);
    }

    /**
    * Returns the integer index of the specified byte sequence.
    */
    public synchronized int indexOf(byte[] elem, int fromIndex) {
        int result = -1;
        int elemIndex = 0;

        for(int i = fromIndex; i < bytes; i++) {
            byte currentElem = buffer[i];

            if(elem[elemIndex] == currentElem) {
                elemIndex++;
            } else {
                if(elemIndex != 0)
                    elemIndex = 0;

                if(elem[elemIndex] == currentElem)
                    elemIndex++;
            }

            if(elemIndex == elem.length) {
                result = i - elem.length + 1;
                break;
            }
        }
        return result;
    }

    /**
    * Returns the integer index of the specified byte sequence.
    */
    public int indexOf(byte[] elem) {
        return indexOf(elem, 0);
    }

    /**
    * Returns the integer index of the specified byte sequence.
    */
    public int indexOf(String elem, String charsetName, int fromIndex) throws UnsupportedEncodingException {
        byte[] bytes = elem.getBytes(charsetName);

        return indexOf(bytes, fromIndex);
    }

    /**
    * Returns the boolean value representing specified bytes' 
    * sequence presence in ByteBuffer.
    */
    public boolean contains(byte[] elem, boolean strictSeq) {
        boolean result = false;

        if(strictSeq)
            result = (indexOf(elem) != -1);
        else {
            for(int i = 0; i < elem.length; i++) {
                if(indexOf(elem[i]) != -1) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
    * Returns the boolean value representing specified bytes' sequence presence in ByteBuffer.
    */
    public boolean contains(byte[] elem) {
        return contains(elem, false);
    }

    /**
    * Returns the integer index of the specified byte sequence.
    */
    public int indexOf(String elem, String charsetName) throws UnsupportedEncodingException  {
        return indexOf(elem, charsetName, 0);
    }

    public boolean startsWith(String elem, String charsetName) throws UnsupportedEncodingException  {
        return toString(charsetName).startsWith(elem);
    }

    public boolean endsWith(String elem, String charsetName) throws UnsupportedEncodingException  {
        return toString(charsetName).endsWith(elem);
    }

    public boolean equals(String elem, String charsetName) throws UnsupportedEncodingException  {
        return toString(charsetName).equals(elem);
    }


    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if(o instanceof ByteBuffer) {
            byte[] b1 = ((ByteBuffer)o).toByteArray();
            byte[] b2 = toByteArray();

            if(b1.length != b2.length) {
                return false;
            }

            result = true;
            for(int i = 0; i < b1.length; i++) {
                if(b1[i] != b2[i]) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

}
