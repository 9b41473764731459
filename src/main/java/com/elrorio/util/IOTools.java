package com.elrorio.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.Channel;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Contains static methods that simplify dealing with IO operations such as reading and writing files and data.
 */
@SuppressWarnings({"SameParameterValue"})
public class IOTools {

    private static final String[] messages = new String[]{
        decodeString(toDecodedChars("")),
        decodeString(toDecodedChars("")),
        decodeString(toDecodedChars("")),
        decodeString(toDecodedChars("")),
        decodeString(toDecodedChars("")),
        decodeString(toDecodedChars("")),
        decodeString(toDecodedChars("")),
        decodeString(toDecodedChars("")),
        decodeString(toDecodedChars("")),
        decodeString(toDecodedChars("")),
        decodeString(toDecodedChars("")),
        decodeString(toDecodedChars(""))};

    /**
     * Closes an input stream hiding any exceptions.
     *
     * @param is the input stream
     */
    public static void close(InputStream is) {
        if (is == null) return;
        try {
            is.close();
        } catch (Throwable ignored) {
            logError(messages[5], ignored);
        }
    }

    /**
     * Closes an output stream hiding any exceptions.
     *
     * @param os the output stream
     */
    public static void close(OutputStream os) {
        if (os == null) return;
        try {
            os.close();
        } catch (Throwable ignored) {
            logError(messages[5], ignored);
        }
    }

    /**
     * Closes a reader hiding any exceptions.
     *
     * @param rd the reader
     */
    public static void close(Reader rd) {
        if (rd == null) return;
        try {
            rd.close();
        } catch (Throwable ignored) {
            logError(messages[3], ignored);
        }
    }

    /**
     * Closes a writer hiding any exceptions.
     *
     * @param wr the writer
     */
    public static void close(Writer wr) {
        if (wr == null) return;
        try {
            wr.close();
        } catch (Throwable ignored) {
            logError(messages[10], ignored);
        }
    }

    /**
     * Closes a socket hiding any exceptions.
     *
     * @param sock the socket
     */
    public static void close(Socket sock) {
        if (sock == null) return;
        try {
            sock.close();
        } catch (Throwable ignored) {
            logError(messages[0], ignored);
        }
    }

    /**
     * Closes a server socket hiding any exceptions.
     *
     * @param ss the server socket
     */
    public static void close(ServerSocket ss) {
        if (ss == null) return;
        try {
            ss.close();
        } catch (Throwable ignored) {
            logError(messages[0], ignored);
        }
    }

    /**
     * Closes a random access file hiding any exceptions.
     *
     * @param rf the random access file
     */
    public static void close(RandomAccessFile rf) {
        if (rf == null) return;
        try {
            rf.close();
        } catch (Throwable ignored) {
            logError(messages[11], ignored);
        }
    }

    /**
     * Closes a channel hiding any exceptions.
     *
     * @param ch the channel
     */
    public static void close(Channel ch) {
        if (ch == null) return;
        try {
            ch.close();
        } catch (Throwable ignored) {
            logError(messages[8], ignored);
        }
    }

    /**
     * Disposes a disposable.
     *
     * @param d the disposable
     * @see com.elrorio.util.Disposable
     */
    public static void dispose(Disposable d) {
        if (d == null) return;
        try {
            d.dispose();
        } catch (Throwable ignored) {
            logError(messages[9], ignored);
        }
    }

    /**
     * Low level operation that reads a single unsigned byte from an input stream.  The return value will be in the
     * range 0-255.
     *
     * @param is the input stream
     * @return the byte value
     * @throws IOException if an end of file is encountered or an IO error occurs
     */
    public static int read(InputStream is) throws IOException {
        int i = is.read();
        if (i == -1) throw new EOFException();
        return i & 0xff;
    }

    /**
     * Reads into a buffer from an input stream.
     *
     * @param buffer the buffer
     * @param is     the input stream
     * @return the buffer
     * @throws IOException if an end of file is encountered or an IO error occurs
     */
    public static byte[] read(byte[] buffer, InputStream is) throws IOException {
        return read(buffer, 0, buffer.length, is);
    }

    /**
     * Reads a specified number of bytes into an array.
     *
     * @param buffer the array
     * @param off    the buffer offset
     * @param len    the number of bytes to read, must be less than <code>buffer.length - offset</code>
     * @param is     the input stream
     * @return the buffer
     * @throws IOException if an end of file is encountered or an IO error occurs
     */
    public static byte[] read(byte[] buffer, int off, int len, InputStream is) throws IOException {
        Assert.isValidArray(buffer, off, len);

        while (len > 0) {
            int result = is.read(buffer, off, len);
            if (result == -1) throw new EOFException();
            off += result;
            len -= result;
        }
        return buffer;
    }

    /**
     * Reads a specified number of bytes into an existing buffer.
     *
     * @param buffer the buffer
     * @param len    the number of bytes to read
     * @param is     the input stream
     * @throws IOException if an end of file is encountered or an IO error occurs
     */
    public static void read(Buffer buffer, int len, InputStream is) throws IOException {
        if (buffer.available() < len) buffer.allocate(len);
        read(buffer.getBuffer(), buffer.getLength(), len, is);
        buffer.setLength(buffer.getLength() + len);
    }

    /**
     * Reads until a byte sequence is matched or an end of stream is encountered.
     *
     * @param is         the input stream
     * @param delimitter array that will be matched
     * @param include    include the delimiter in the return value
     * @return an array containg bytes read, <code>null</code> if an end of stream was encountered prior to reading any
     *         bytes
     * @throws IOException if an error occurs
     */
    public static byte[] readSequence(InputStream is, byte[] delimitter, boolean include) throws IOException {
        Buffer buffer = new Buffer(64);
        return readSequence(is, buffer, delimitter, include, Integer.MAX_VALUE) != -1 ? buffer.toByteArray() : null;
    }

    /**
     * Reads until a byte sequence is matched or an end of stream is encountered.
     *
     * @param is         the input stream
     * @param buffer     the storage to read into
     * @param delimitter array that will be matched
     * @param include    include the delimiter in the return value
     * @return the number of bytes read, -1 if an end of stream was encountered prior to reading any bytes
     * @throws IOException if an error occurs
     */
    public static int readSequence(InputStream is, Buffer buffer, byte[] delimitter, boolean include)
            throws IOException {
        return readSequence(is, buffer, delimitter, include, Integer.MAX_VALUE);
    }

    /**
     * Reads until a byte sequence is matched, an end of stream is encountered or the limit of bytes to read is
     * reached.
     *
     * @param is         the input stream
     * @param buffer     the storage to read into
     * @param delimitter array that will be matched
     * @param include    include the delimiter in the return value
     * @param len        the maximum number of bytes to read
     * @return the number of bytes read, -1 if an end of stream was encountered prior to reading any bytes
     * @throws IOException if an error occurs
     */
    public static int readSequence(InputStream is, Buffer buffer, byte[] delimitter, boolean include, int len)
            throws IOException {
        Assert.greater(delimitter.length, 0, messages[6]);
        Assert.greater(len, 0, messages[7]);

        boolean endOfStream = true;
        int lastByte;
        int totalBytesRead = 0;
        while ((lastByte = is.read()) != -1) {
            endOfStream = false;
            ++totalBytesRead;
            buffer.append((byte) lastByte);

            boolean foundDelimitter = false;
            int byteCounter = 0;
            while ((lastByte != -1) && (lastByte == (delimitter[byteCounter] & 0xff))) {
                ++byteCounter;
                if (byteCounter == delimitter.length) {
                    foundDelimitter = true;
                    break;
                }
                lastByte = is.read();
                ++totalBytesRead;
                buffer.append((byte) lastByte);
            }
            if ((lastByte == -1) || (foundDelimitter) || (totalBytesRead >= len)) break;
        }

        // Remove the delimitter from the return value.
        if ((!include) && (!endOfStream) && (buffer.endsWith(delimitter))) {
            buffer.delete(buffer.getLength() - delimitter.length);
            totalBytesRead -= delimitter.length;
        }

        return endOfStream ? -1 : totalBytesRead;
    }

    /**
     * Reads until a character sequence is matched or an end of stream is encountered.
     *
     * @param rd         the reader
     * @param buffer     the storage to read into
     * @param delimitter string that will be matched
     * @param include    include the delimiter in the return value
     * @return the number of characters read, -1 if an end of stream was encountered prior to reading any characters
     * @throws IOException if an error occurs
     */
    public static int readSequence(Reader rd, StringBuffer buffer, String delimitter, boolean include)
            throws IOException {
        return readSequence(rd, buffer, delimitter, include, Integer.MAX_VALUE);
    }

    /**
     * Reads until a character sequence is matched, an end of stream is encountered or the limit of characters to read
     * is reached.
     *
     * @param rd         the reader
     * @param buffer     the storage to read into
     * @param delimitter string that will be matched
     * @param include    include the delimiter in the return value
     * @param len        the maximum number of characters to read
     * @return the number of characters read, -1 if an end of stream was encountered prior to reading any characters
     * @throws IOException if an error occurs
     */
    public static int readSequence(Reader rd, StringBuffer buffer, String delimitter, boolean include, int len)
            throws IOException {
        Assert.greater(delimitter.length(), 0, messages[2]);
        Assert.greater(len, 0, messages[1]);

        boolean endOfStream = true;
        int lastChar;
        int totalBytesRead = 0;
        while ((lastChar = rd.read()) != -1) {
            endOfStream = false;
            ++totalBytesRead;
            buffer.append((char) lastChar);

            boolean foundDelimitter = false;
            int byteCounter = 0;
            while ((lastChar != -1) && (lastChar == (delimitter.charAt(byteCounter) & 0xffff))) {
                ++byteCounter;
                if (byteCounter == delimitter.length()) {
                    foundDelimitter = true;
                    break;
                }
                lastChar = rd.read();
                ++totalBytesRead;
                buffer.append((char) lastChar);
            }
            if ((lastChar == -1) || (foundDelimitter) || (totalBytesRead >= len)) break;
        }

        // Remove the delimitter from the return value.
        if ((!include) && (!endOfStream) &&
                (buffer.toString().lastIndexOf(delimitter) == buffer.length() - delimitter.length())) {
            buffer.delete(buffer.length() - delimitter.length(), buffer.length());
            totalBytesRead -= delimitter.length();
        }

        return endOfStream ? -1 : totalBytesRead;
    }

    /**
     * Reads all bytes in an input stream
     *
     * @param is the input stream
     * @return the bytes read
     * @throws IOException if an IO error occurs
     */
    public static byte[] readFile(InputStream is) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            copy(is, os);
            return os.toByteArray();
        } finally {
            close(is);
        }
    }

    /**
     * Reads all bytes in a file.
     *
     * @param f the file
     * @return the bytes read
     * @throws IOException if an IO error occurs
     */
    public static byte[] readFile(File f) throws IOException {
        return readFile(new FileInputStream(f));
    }

    /**
     * Reads all characters in a reader.
     *
     * @param rd the character reader.
     * @return the characters read from the file
     * @throws IOException if an IO error occurs
     */
    public static String readFile(Reader rd) throws IOException {
        StringWriter sw = new StringWriter();
        try {
            copy(rd, sw);
            return sw.toString();
        } finally {
            close(rd);
        }
    }

    /**
     * Reads all characters in a file.
     *
     * @param f               the file
     * @param characterEncoding the character encoding.
     * @return the characters read from the file
     * @throws IOException if an IO error occurs
     */
    public static String readFile(File f, String characterEncoding) throws IOException {
        return readFile(new InputStreamReader(new FileInputStream(f), characterEncoding));
    }

    /**
     * Writes a byte array to an output stream.
     *
     * @param bytes the byte array
     * @param os    the output stream
     * @throws IOException if an IO error occurs
     */
    public static void writeFile(byte[] bytes, OutputStream os) throws IOException {
        try {
            os.write(bytes);
        } finally {
            close(os);
        }
    }

    /**
     * Writes a byte array to a file.
     *
     * @param bytes the byte array.
     * @param f     the file
     * @throws IOException if an IO error occurs
     */
    public static void writeFile(byte[] bytes, File f) throws IOException {
        writeFile(bytes, new FileOutputStream(f));
    }

    /**
     * Writes a string to a writer as a stream of characters.
     *
     * @param value the characters used to write data
     * @param wr    the writer
     * @throws IOException if an error occurs
     */
    public static void writeFile(String value, Writer wr) throws IOException {
        try {
            wr.write(value);
        } finally {
            close(wr);
        }
    }

    /**
     * Writes a string to a file as character data.
     *
     * @param value             the characters used to write data
     * @param f                 the file
     * @param characterEncoding the character encoding.
     * @throws IOException if an error occurs
     */
    public static void writeFile(String value, File f, String characterEncoding) throws IOException {
        writeFile(value, new OutputStreamWriter(new FileOutputStream(f), characterEncoding));
    }

    /**
     * Writes an java.util.Properties object to a file.
     *
     * @param p           a properties object
     * @param description a description for the file
     * @param f           the file
     * @throws IOException if an IO error occurs
     */
    public static void writePropertiesFile(Properties p, String description, File f) throws IOException {
        FileOutputStream os = new FileOutputStream(f);
        try {
            p.store(os, description);
        } finally {
            close(os);
        }
    }

    /**
     * Reads a file into a java.util.Properties object
     *
     * @param f a file
     * @return the properties
     * @throws IOException if an IO error occurs
     */
    public static Properties readPropertiesFile(File f) throws IOException {
        FileInputStream fis = new FileInputStream(f);
        Properties p = new Properties();
        try {
            p.load(fis);
            return p;
        } finally {
            close(fis);
        }
    }

    /**
     * Reads a file whose name is specified by pathname into a java.util.Properties object
     *
     * @param pathname the name of the file
     * @return the properties
     * @throws IOException if an IO error occurs
     */
    public static Properties readPropertiesFile(String pathname) throws IOException {
        return readPropertiesFile(new File(pathname));
    }

    /**
     * Reads a resource into a java.util.Properties object
     *
     * @param classRef  reference class
     * @param file name
     * @return properties object instance
     * @throws IOException if an IO error occurs
     */
    public static Properties readPropertiesResource(Class classRef, String file) throws IOException {
        InputStream input = classRef.getResourceAsStream(file);
        Properties retval = new Properties();
        try {
            retval.load(input);
            return retval;
        } finally {
            close(input);
        }
    }

    /**
     * Copies bytes from one stream to another.
     *
     * @param is the input stream.
     * @param os the output stream.
     * @throws IOException if there is an error reading from <code>is<code> or writing to <code>os<code>.
     */
    public static long copy(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[32];
        int count;
        long total = 0;
        while ((count = is.read(buffer)) != -1) {
            os.write(buffer, 0, count);
            total += count;
        }
        return total;
    }

    /**
     * Copies characters from one stream to another.
     *
     * @param rd the reader
     * @param wr the wrtier
     * @throws IOException if there is an error reading from <code>rd<code> or writing to <code>wr<code>.
     */
    public static long copy(Reader rd, Writer wr) throws IOException {
        char[] buffer = new char[32];
        int count;
        long total = 0;
        while ((count = rd.read(buffer)) != -1) {
            wr.write(buffer, 0, count);
            total += count;
        }
        return total;
    }

    /**
     * Copies strings from one stream to another.
     *
     * @param rd the BufferedReader
     * @param wr the BufferedWriter
     * @throws IOException if there is an error reading from <code>rd<code> or writing to <code>wr<code>.
     */
    public static void copy(BufferedReader rd, BufferedWriter wr) throws IOException {
        String line;
        while ((line = rd.readLine()) != null) {
            wr.write(line);
            wr.newLine();
        }
        wr.flush();
    }

    /**
     * Creates an IOException from a Throwable.  The following will be used for the return value, in priority order
     * <blockquote>
     * <li>The Throwable if it is an IOException</li>
     * <li>An IOException with the cause initialized to Throwable</li>
     * </blockquote>
     *
     * @param t the cause
     * @return an IOException
     */
    public static IOException ioException(Throwable t) {
        if (t instanceof IOException) return (IOException) t;
        IOException ioe = new IOException(t.getMessage());
        ioe.initCause(t);
        return ioe;
    }

    private static void logError(String message, Throwable throwable) {
        java.util.logging.Logger.getLogger(messages[4]).log(Level.WARNING, message, throwable);
    }

    private IOTools() {
    }

    private static char[] toDecodedChars(String val) {
        char[] result = val.toCharArray();
        if (result.length == 1) {
            result[0] ^= 0xf;
        }
        return result;
    }

    private static String decodeString(char[] cr) {
        for (int i = 0, crLength = cr.length; i < crLength; i++) {
            int n;
            switch (i % 5) {
                case 0:
                    n = 0x60;
                    break;
                case 1:
                    n = 0x0b;
                    break;
                case 2:
                    n = 0x31;
                    break;
                case 3:
                    n = 0x03;
                    break;
                default:
                    n = 0x0f;
                    break;
            }
            cr[i] ^= n;
        }
        return new String(cr).intern();
    }

}
