package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The size of a terminal, in characters and in pixels, as pty and window-change requests send it (RFC 4254, sections
 * 6.2 and 6.7).
 */
public class TerminalWindow {

    private final int columns;
    private final int rows;
    private final int width;
    private final int height;

    public TerminalWindow(int columns, int rows, int width, int height) {
        this.columns = columns;
        this.rows = rows;
        this.width = width;
        this.height = height;
    }

    /**
     * Pixel width and height default to 0.
     */
    public TerminalWindow(int columns, int rows) {
        this(columns, rows, 0, 0);
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Writes four uint32 values, 16 bytes in all. The order columns, rows, width, height must
     * match what the peer expects.
     */
    public void writeTo(OutputStream out) throws IOException {
        SshUint32.writeIntTo(columns, out);
        SshUint32.writeIntTo(rows, out);
        SshUint32.writeIntTo(width, out);
        SshUint32.writeIntTo(height, out);
    }
}
