/*
 * Serves as the base of SFTP packets, carrying the packet type and a request id. writeTo emits the
 * header as a type byte followed by a 32-bit id, through either a raw stream or an SshWriter. The
 * readFrom overloads find a public static method named by readMethodName on the given class by
 * reflection and invoke it with no target object. Every failure becomes an SftpException whose
 * message is the failing class name, a separator and the original message.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class SftpPacket {

	private static final String readMethodName = SftpPacket.decodeXor(SftpPacket.toXorChars(""));

	/**
	 * The reflective lookup requires the target class to declare a public static method with
	 * exactly these parameter types, InputStream then String.
	 */
	private static final Class readParamTypes[] = {InputStream.class, String.class};

	protected final int type;

	/**
	 * Defaults to 0 until setId assigns a request id.
	 */
	protected long id = 0;

	private static final String separator = SftpPacket.decodeXor(SftpPacket.toXorChars(""));

	public static SftpPacket readFrom(InputStream in, Class cls, String charset) throws SftpException {
		try {
			Object args[] = new Object[] {in, charset};
			Method readFrom = cls.getMethod(readMethodName, readParamTypes);
			return (SftpPacket) readFrom.invoke(null, args);
		} catch (InvocationTargetException e) {
			Throwable target = e.getTargetException();
			throw new SftpException(target.getClass().getName() + separator + target.getMessage(), e);
		} catch (Exception e) {
			// Lookup, access and cast failures land here; if the exception is already an
			// SftpException, its inner exception is used as the cause instead of the exception
			// itself.
			Exception cause = e instanceof SftpException ? ((SftpException) e).getException() : e;
			throw new SftpException(e.getClass().getName() + separator + e.getMessage(), cause);
		}
	}

	public static SftpPacket readFrom(SshReader reader, Class cls) throws SftpException {
		try {
			Object args[] = new Object[] {reader};
			Method readFrom = cls.getMethod(readMethodName, readParamTypes);
			return (SftpPacket) readFrom.invoke(null, args);
		} catch (InvocationTargetException e) {
			Throwable target = e.getTargetException();
			throw new SftpException(target.getClass().getName() + separator + target.getMessage(), e);
		} catch (Exception e) {
			Exception cause = e instanceof SftpException ? ((SftpException) e).getException() : e;
			throw new SftpException(e.getClass().getName() + separator + e.getMessage(), cause);
		}
	}

	protected SftpPacket(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	/**
	 * The charset is not used at this level; the header is the type followed by the id written as
	 * an unsigned 32-bit value.
	 */
	public void writeTo(OutputStream out, String charset) throws IOException {
		Assert.notNull(out);
		SshByte.writeIntTo(type, out);
		SshUint32.writeLongTo(id, out);
	}

	public void writeTo(SshWriter out) throws IOException {
		Assert.notNull(out);
		out.writeByte(type);
		out.writeUint32(id);
	}

	/**
	 * Only a one-character input gets the extra 0x36 XOR.
	 */
	private static char[] toXorChars(final String xorDecoded) {
		final char[] xorChars = xorDecoded.toCharArray();
		if (xorChars.length == 1)
			xorChars[0] ^= 0x36;
		return xorChars;
	}

	// XORs each character with a key chosen by its position to recover the plain string
	private static String decodeXor(final char[] xorEncoded) {
		char[] decoded = xorEncoded;
		for (int i = 0, length = decoded.length; i < length; i++) {
			int key;
			// Keys repeat every five characters as 127, 19, 11, 103, 54, and the default branch is
			// unreachable.
			switch (i % 5) {
				case 2:
					key = 11;
					break;
				case 3:
					key = 103;
					break;
				case 4:
					key = 54;
					break;
				case 1:
					key = 19;
					break;
				case 0:
					key = 127;
					break;
				default:
					key = 54;
					break;
			}
			decoded[i] ^= key;
		}
		return new String(decoded).intern();
	}
}
