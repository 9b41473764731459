package com.elrorio.inet.file;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps a {@link JRandomAccessFile} to offer a streaming interface.
 */
public class JFileOutputStream extends OutputStream {

    /**
     * The wrapped file.
     */
    private final JRandomAccessFile file;

    private static JFileOpenFlags createOpenFlags( long offset ) {
        JFileOpenFlags openFlags=new JFileOpenFlags();
        if ( offset == 0L ) {
            openFlags.setCreateTruncate( true );
            if ( JAcl.enabled ) openFlags.setOpenOrCreate( true );
        } else {
            openFlags.setOpenOrCreate( true );
        }
        openFlags.setWriteLock( true );
        return openFlags;
    }

    private static JAcl.Mask createWriteMask() {
        JAcl.Mask mask=new JAcl.Mask();
        mask.setWriteData( true );
        return mask;
    }

    /**
     * Constructor. Creates a new output stream based on passed in file. Initial position is at 0.
     *
     * @param file the file to create an output stream for.
     *
     * @throws IOException if an error occurs.
     */
    public JFileOutputStream( JFile file )
            throws IOException {
        this( file, 0L );
    }

    /**
     * Constructor. Creates a new output stream based on passed in file. Initial position is at <code>offset</code>.
     *
     * @param file   the file to create an output stream for.
     * @param offset the initial position in the file.
     *
     * @throws IOException if an error occurs.
     */
    public JFileOutputStream( JFile file, long offset )
            throws IOException {
        this( file.getRandomAccessFile( createOpenFlags( offset ), createWriteMask() ) );
        this.file.setFilePointer( offset );
    }

    /**
     * Constructor. Wraps passed in open file.
     *
     * @param file the file to wrap.
     */
    public JFileOutputStream( JRandomAccessFile file ) {
        this.file=file;
    }

    /**
     * Closes this output stream, by closing the inner file.
     *
     * @throws IOException if an error occurs.
     */
    @Override
    public synchronized void close()
            throws IOException {
        file.close();
    }

    /**
     * Writes a byte to the underlying file.
     *
     * @param b the byte to write.
     *
     * @throws IOException if an error occurs.
     */
    @Override
    public void write( int b ) throws IOException {
        file.write( b );
    }

    /**
     * Writes a series of bytes to the underlying file.
     *
     * @param b the array to write.
     *
     * @throws IOException if an error occurs.
     */
    @Override
    public synchronized void write( byte b[] ) throws IOException {
        file.write( b );
    }

    /**
     * Writes a series of bytes to the underlying file.
     *
     * @param b   the array to write.
     * @param off the offset in the array of the first byte to write.
     * @param len the length to write.
     *
     * @throws IOException if an error occurs.
     */
    @Override
    public synchronized void write( byte b[], int off, int len )
            throws IOException {
        file.write( b, off, len );
    }

}
