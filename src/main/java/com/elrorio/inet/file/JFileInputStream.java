package com.elrorio.inet.file;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps a {@link JRandomAccessFile} to offer a streaming interface.
 */
public class JFileInputStream extends InputStream {

    /**
     * The wrapped file.
     */
    protected final JRandomAccessFile file;

    private static JFileOpenFlags createOpenFlags() {
        JFileOpenFlags openFlags=new JFileOpenFlags();
        openFlags.setOpenExisting( true );
        openFlags.setReadLock( true );
        return openFlags;
    }

    private static JAcl.Mask createReadMask() {
        JAcl.Mask mask=new JAcl.Mask();
        mask.setReadData( true );
        return mask;
    }

    /**
     * Constructor. Creates a new input stream based on passed in file. Initial position is at 0.
     *
     * @param file the file to create an input stream for.
     *
     * @throws IOException if an error occurs.
     */
    public JFileInputStream( JFile file ) throws IOException {
        this( file, 0L );
    }

    /**
     * Constructor. Creates a new input stream based on passed in file. Initial position is at <code>offset</code>.
     *
     * @param file   the file to create an input stream for.
     * @param offset the initial position in the file.
     *
     * @throws IOException if an error occurs.
     */
    public JFileInputStream( JFile file, long offset ) throws IOException {
        this( file.getRandomAccessFile( createOpenFlags(), createReadMask() ) );
        this.file.setFilePointer( offset );
    }

    /**
     * Constructor. Wraps passed in open file.
     *
     * @param file the file to wrap.
     */
    public JFileInputStream( JRandomAccessFile file ) {
        Assert.notNull( file );
        this.file=file;
    }

    /**
     * Closes this input stream, by closing the inner file.
     *
     * @throws IOException if an error occurs.
     */
    @Override
    public synchronized void close()
            throws IOException {
        file.close();
    }

    /**
     * Reads a byte from the underlying file.
     *
     * @return the byte read, or -1 if end of file reached.
     *
     * @throws IOException if an error occurs.
     */
    @Override
    public synchronized int read()
            throws IOException {
        return file.read();
    }

    /**
     * Reads a series of bytes from the underlying file. Tries to fill passed in byte array.
     *
     * @param b the array to fill.
     *
     * @return the number of bytes read, or -1 if end of file reached.
     *
     * @throws IOException if an error occurs.
     */
    @Override
    public synchronized int read( byte b[] )
            throws IOException {
        return file.read( b );
    }

    /**
     * Reads a series of bytes from the underlying file. Tries to fill passed in byte array.
     *
     * @param b   the array to fill.
     * @param off the offset in the array where to store the bytes.
     * @param len the length to request for reading.
     *
     * @return the number of bytes read, or -1 if end of file reached.
     *
     * @throws IOException if an error occurs.
     */
    @Override
    public synchronized int read( byte b[], int off, int len )
            throws IOException {
        return file.read( b, off, len );
    }

}
