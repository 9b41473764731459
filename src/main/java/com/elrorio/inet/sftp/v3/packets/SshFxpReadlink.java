/*
 * Represents an SFTP readlink request holding a request id and one path. readFrom reads a uint32
 * id and then the path as an SSH string in the given encoding, builds the packet and sets the id
 * afterwards, because the constructor takes only the path. writeTo writes the superclass part
 * first and then the path, matching the order readFrom expects. accept casts the generic
 * dispatcher to the version-3 kind and hands the packet to its readlink handler.
 */
package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.PacketDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpReadlink
    extends SftpPacket
    implements Dispatchable {

    public static final int TYPE = 19;

    private final String	path;

    @SuppressWarnings("unused")
	public static SftpPacket readFrom(InputStream in, String encoding)
        throws IOException {

        long    id      = SshUint32.readLongFrom(in);
        String  path    = SshString.readValue(in, encoding);

        SftpPacket  pk = new SshFxpReadlink(path);
        pk.setId(id);
        return pk;
    }

    public SshFxpReadlink(String path) {
        super(TYPE);

        // The path must be non-null, since writeTo serializes it unconditionally.
        Assert.notNull(path);

        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void writeTo(OutputStream out, String encoding)
        throws IOException {

        super.writeTo(out, encoding);

        SshString.writeValue(path, encoding, out);
    }


    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {

        Assert.notNull(dispatcher);

        // Any dispatcher that is not a PacketDispatcher3 makes this cast throw ClassCastException.
        return ((PacketDispatcher3)dispatcher).onSshFxpReadlink(this);
    }

	private final static String prefix = decode(toChars(""));

	public String toString() {

		return prefix + path;
	}

	/**
	 * Only a one-character input gets an extra XOR with 113 before decode; longer inputs pass
	 * through unchanged.
	 */
	private static char[] toChars(String s) {

		char[] res = s.toCharArray();

		if (res.length == 1)
			res[0] ^= 113;
		return res;
	}

	// XOR-decodes an obfuscated string constant
	private static String decode(char[] cs) {
		// Each char is XORed in place with one of five keys chosen by index mod 5, cycling 69, 40,
		// 89, 26, 113.
		for(int i = 0; i < cs.length; i++) {
			switch(i % 5) {
			case 0:
				cs[i] ^= 69;
				break;
			case 1:
				cs[i] ^= 40;
				break;
			case 2:
				cs[i] ^= 89;
				break;
			case 3:
				cs[i] ^= 26;
				break;
			default:
				cs[i] ^= 113;
				break;
			}
		}
		return new String(cs).intern();
	}
}
