/*
 * SFTP client for protocol version 4, built on the version-3 client, that substitutes version-4
 * packet classes for requests and replies carrying attributes. The public constructor passes
 * version 4 up, then registers packet classes and starts the protocol, in that order. The
 * protected constructor does neither, leaving both steps to subclasses. setupReader keeps the
 * inherited registrations and adds the extended attrs, name and status classes under codes 105,
 * 104 and 101. Attribute operations build version-4 request packets, casting attributes to
 * SftpFileAttributes2, and pass them to the inherited status, stat or open helpers.
 */
package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v3.SftpClient3;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus2;
import com.elrorio.inet.sftp.v4.packets.AttributePresenceFlags2;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;
import com.elrorio.inet.sftp.v4.packets.SshFxpAttrs2;
import com.elrorio.inet.sftp.v4.packets.SshFxpFsetstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpFstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpLstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpMkdir2;
import com.elrorio.inet.sftp.v4.packets.SshFxpName2;
import com.elrorio.inet.sftp.v4.packets.SshFxpOpen2;
import com.elrorio.inet.sftp.v4.packets.SshFxpSetstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpStat2;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;

public class SftpClient4 extends SftpClient3 {

	public static final int	VERSION	= 4;

	public SftpClient4(Connection connection, SftpConfiguration config)
			throws IOException {

		super(VERSION, connection, config);

		// Packet classes are registered first, so the reader knows the version-4 reply classes
		// before the protocol starts.
		setupReader();
		initProtocol();
	}

	protected SftpClient4(int ver, Connection connection,
			SftpConfiguration config) throws IOException {

		// Neither setupReader nor initProtocol runs here; a subclass constructor that uses this
		// one must call both itself, in the same order.
		super(ver, connection, config);
	}

	protected void setupReader() {

		super.setupReader();

		registerPacket(105, SshFxpAttrs2.class);
		registerPacket(104, SshFxpName2.class);
		registerPacket(101, SshFxpStatus2.class);
	}

	public JFile getFile(String path) {

		Assert.notNull(path);

		return new SftpFile4(path, this);
	}

	public JFile getFile(JFile root, String path) {

		int counter = SftpClient4.counter;
		Assert.notNull(root);
		Assert.notNull(path);
		// The root must be an SftpFile4, because the new file is built on it as its parent.
		Assert.isTrue(root instanceof SftpFile4, strings[0]);

		SftpFile4 res = new SftpFile4((SftpFile4) root, path, this);
		if (AbstractEvent.flag) {
			counter++;
			SftpClient4.counter = counter;
		}
		return res;
	}

	public JFile getFile(JFile root, String path, SftpFileAttributes attrs) {

		int counter = SftpClient4.counter;
		Assert.notNull(root);
		Assert.notNull(path);
		Assert.isTrue(root instanceof SftpFile4, strings[0]);
		// The attributes must be the version-4 subclass; a null attrs also fails here, because
		// instanceof is false for null.
		Assert.isTrue(attrs instanceof SftpFileAttributes2, strings[1]);

		SftpFile4 res = new SftpFile4((SftpFile4) root, path,
			(SftpFileAttributes2) attrs, this);
		if (counter != 0) {
			AbstractEvent.flag = !AbstractEvent.flag;
		}
		return res;
	}

	public void mkdir(String path, SftpFileAttributes attrs) throws SftpException {

		// The cast throws ClassCastException if attrs is not an SftpFileAttributes2; a null attrs
		// passes the cast.
		SshFxpMkdir2 pk = new SshFxpMkdir2(path,
				(SftpFileAttributes2) attrs);
		sendStatusRequest(pk);
	}

	public SftpFileAttributes stat(String path) throws SftpException {

		// The request asks for create time, owner and group, permissions and size, as built by
		// getStatFlags.
		SshFxpStat2 pk = new SshFxpStat2(path, getStatFlags());
		return getStat(pk);
	}

	/**
	 * Each call returns a new flags object, so callers may change it freely; a subclass can
	 * override this to request other attributes for stat, lstat and fstat at once.
	 */
	protected AttributePresenceFlags2 getStatFlags() {

		AttributePresenceFlags2 res = new AttributePresenceFlags2();

		res.setCreateTimePresent();
		res.setOwnerGroupPresent();
		res.setPermissionsPresent();
		res.setSizePresent();

		return res;
	}

	public SftpFileAttributes lstat(String path) throws SftpException {

		SshFxpLstat2 pk = new SshFxpLstat2(path, getStatFlags());
		return getStat(pk);
	}

	public SftpFileAttributes fstat(byte[] handle) throws SftpException {

		// Same as stat but addressed by an open handle instead of a path; lstat differs from stat
		// only in its packet type.
		SshFxpFstat2 pk = new SshFxpFstat2(handle, getStatFlags());
		return getStat(pk);
	}

	public void setStat(String path, SftpFileAttributes attrs)
			throws SftpException {

		SshFxpSetstat2 pk = new SshFxpSetstat2(path,
				(SftpFileAttributes2) attrs);
		sendStatusRequest(pk);
	}

	public void setFstat(byte[] handle, SftpFileAttributes attrs)
			throws SftpException {

		SshFxpFsetstat2 pk = new SshFxpFsetstat2(handle,
				(SftpFileAttributes2) attrs);
		sendStatusRequest(pk);
	}

	/**
	 * Returns the handle produced by the inherited open helper; attrs is cast the same way as in
	 * the setters.
	 */
	public byte[] open(String path, JFileOpenFlags flags, JAcl.Mask mask,
			SftpFileAttributes attrs) throws SftpException {

		SshFxpOpen2 pk = new SshFxpOpen2(path, flags, mask,
				(SftpFileAttributes2) attrs);
		return open(pk);
	}

	/**
	 * The key 80 - 16 evaluates to 64, which is also the key decode uses at indices 4, 9, 14 and
	 * so on.
	 */
	private static char[] toChars(String s) {

		char[] res = s.toCharArray();

		if (res.length == 1)
			res[0] ^= 80 - 16;
		return res;
	}

	public static int counter = 0;

	private final static String[] strings = { decode(toChars("")),
		decode(toChars("")) };

	// XOR-decodes an obfuscated string constant
	private static String decode(char[] cs) {
		// The constant expressions evaluate to keys 2, 40, 106, 85 and 64, applied in place by
		// index mod 5.
		for(int i = 0; i < cs.length; i++) {
			switch(i % 5) {
			case 0:
				cs[i] ^= 44 - 42;
				break;
			case 1:
				cs[i] ^= 66 - 26;
				break;
			case 2:
				cs[i] ^= 138 - 32;
				break;
			case 3:
				cs[i] ^= 128 - 43;
				break;
			default:
				cs[i] ^= 80 - 16;
				break;
			}
		}
		return new String(cs).intern();
	}
}
