package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.types.SshUint32;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes SFTP packets: uint32 length, then the type and data the packet writes.
 */
public class PacketWriter {

    private final OutputStream output;

    public PacketWriter(OutputStream output) {
        this.output = output;
    }

    /**
     * Writes the packet, encoding its strings with the charset.
     */
    public void writePacket(SftpPacket packet, String charset) throws IOException {
        // The body is built in memory first so its size is known before the prefix is written. For
        // example, a 9-byte body goes out as 00 00 00 09 followed by the 9 bytes.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        packet.writeTo(body, charset);
        // The stream lock keeps one packet's prefix, body and flush contiguous when several
        // threads write.
        synchronized (output) {
            SshUint32.writeIntTo(body.size(), output);
            body.writeTo(output);
            output.flush();
        }
    }

    /**
     * Close failures are ignored.
     */
    public void close() {
        try {
            output.close();
        } catch (IOException ignore) {
        }
    }
}
