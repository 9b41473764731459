package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.file.JFileType;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The ATTRS of SFTP version 4 as a server sends them: flags, type, size, owner and group, permissions, times.
 */
public class SftpFileAttributes2Test {

    @Test
    public void serverAttributesAreReadInTheDraftsOrderAndWrittenBack() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The flag bits decide which fields follow; the stream below must hold exactly those, in
        // this order.
        out.writeInt(0x01 | 0x04 | 0x20 | 0x80); // size, permissions, modify time, owner and group
        // Version 4 puts a type byte straight after the flags.
        out.writeByte(2);                         // directory
        out.writeLong(4096);
        out.writeInt(5);
        // writeBytes writes one byte per char, so the length of 5 matches these ASCII names.
        out.writeBytes("alice");
        out.writeInt(5);
        out.writeBytes("staff");
        // Octal: directory type bits with mode 755.
        out.writeInt(040755);
        // A single 64-bit time, matching the one time flag set above.
        out.writeLong(1700000000L);

        SftpFileAttributes2 attrs = SftpFileAttributes2.readFrom(new ByteArrayInputStream(bytes.toByteArray()), "UTF-8");
        assertEquals(JFileType.DIRECTORY, attrs.getType());
        assertEquals(4096, attrs.getSize());
        assertEquals("alice", attrs.getOwner());
        assertEquals("staff", attrs.getGroup());
        assertEquals(1700000000L, attrs.getMtime());

        ByteArrayOutputStream written = new ByteArrayOutputStream();
        attrs.writeTo(written, "UTF-8");
        // Byte-for-byte equality shows writeTo keeps the flags and field order that readFrom read.
        assertArrayEquals(bytes.toByteArray(), written.toByteArray());
    }
}
