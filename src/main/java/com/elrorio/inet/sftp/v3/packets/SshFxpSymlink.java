/*
 * Represents an SFTP symlink request carrying a link path and a target path, both required
 * non-null. readFrom reads a uint32 id and then the link path followed by the target path as SSH
 * strings. writeTo emits the superclass part and then the two paths in the same order, so a
 * written packet reads back with its fields intact. accept routes the request to the symlink
 * handler of a version-3 dispatcher. toString concatenates three decoded constant strings with the
 * two paths.
 */
package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.PacketDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpSymlink
    extends SftpPacket
    implements Dispatchable {

    public static final int TYPE = 20;

    private final String	linkPath;
    private final String	targetPath;

    @SuppressWarnings("unused")
	public static SftpPacket readFrom(InputStream in, String encoding)
        throws IOException {

        long id = SshUint32.readLongFrom(in);

        // Link path precedes target path on the wire; swapping these two reads would silently
        // invert the link direction.
        String  linkPath    = SshString.readValue(in, encoding);
        String  targetPath  = SshString.readValue(in, encoding);

        SftpPacket  pk = new SshFxpSymlink(linkPath, targetPath);
        pk.setId(id);
        return pk;
    }

    public SshFxpSymlink(String linkPath, String targetPath) {
        super(TYPE);

        Assert.notNull(linkPath);
        Assert.notNull(targetPath);

        this.linkPath   = linkPath;
        this.targetPath = targetPath;
    }

    public String getLinkPath() {
        return linkPath;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void writeTo(OutputStream out, String encoding)
        throws IOException {

        super.writeTo(out, encoding);

        // Same order as readFrom: link first, then target.
        SshString.writeValue(linkPath, encoding, out);
        SshString.writeValue(targetPath, encoding, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {

        Assert.notNull(dispatcher);

        // A dispatcher that is not a PacketDispatcher3 makes this cast throw ClassCastException.
        return ((PacketDispatcher3)dispatcher).onSshFxpSymlink(this);
    }

	/**
	 * Decoded once at class initialization; toString uses them in the order 0, 2, 1.
	 */
	private final static String[] strings = { decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")) };

	public String toString() {

		boolean flag = SshFxpStatus2.flag;

		StringBuffer buf = new StringBuffer();

		buf.append(strings[0]);
		buf.append(strings[2]).append(linkPath);
		buf.append(strings[1]).append(targetPath);

		String res = buf.toString();
		if (AbstractEvent.flag) {
			SshFxpStatus2.flag = !flag;
		}
		return res;
	}

	/**
	 * Only a one-character literal gets an extra XOR with 109 before decode.
	 */
	private static char[] toChars(String s) {

		char[] res = s.toCharArray();

		if (res.length == 1)
			res[0] ^= 109;
		return res;
	}

	// XOR-decodes an obfuscated string constant
	private static String decode(char[] cs) {
		// Each char is XORed in place with a key picked by index mod 5, cycling 47, 25, 99, 96,
		// 109.
		for(int i = 0; i < cs.length; i++) {
			switch(i % 5) {
			case 0:
				cs[i] ^= 47;
				break;
			case 1:
				cs[i] ^= 25;
				break;
			case 2:
				cs[i] ^= 99;
				break;
			case 3:
				cs[i] ^= 96;
				break;
			default:
				cs[i] ^= 109;
				break;
			}
		}
		return new String(cs).intern();
	}
}
