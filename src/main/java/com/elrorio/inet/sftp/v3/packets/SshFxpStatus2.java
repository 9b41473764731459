/*
 * Extends the status reply with a message text and a language tag alongside the inherited status
 * code. readFrom reads a uint32 request id, a uint32 status code, then message and tag as SSH
 * strings, builds the packet and sets its id. writeTo appends the two strings after the superclass
 * part in that same order. toString joins the superclass text with both fields, each placed after
 * a constant string decoded once when the class loads.
 */
package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStatus2 extends SshFxpStatus {

	protected final String message;
	protected final String languageTag;

	@SuppressWarnings("unused")
	public static SftpPacket readFrom(InputStream in, String encoding)
			throws IOException {

		long id = SshUint32.readLongFrom(in);

		int status = SshUint32.readIntFrom(in);
		String message = SshString.readValue(in, encoding);
		String languageTag = SshString.readValue(in, encoding);

		SftpPacket pk = new SshFxpStatus2(status, message, languageTag);
		pk.setId(id);
		return pk;
	}

	public SshFxpStatus2(int errorCode, String message, String languageTag) {
		super(errorCode);

		// Both strings must be non-null because writeTo always serializes them.
		Assert.notNull(message);
		Assert.notNull(languageTag);

		this.message = message;
		this.languageTag = languageTag;
	}

	public String getMessage() {
		return message;
	}

	public String getLanguageTag() {
		return languageTag;
	}

	public void writeTo(OutputStream out, String encoding) throws IOException {

		// The order must mirror readFrom: superclass part, then message, then language tag.
		super.writeTo(out, encoding);

		SshString.writeValue(message, encoding, out);
		SshString.writeValue(languageTag, encoding, out);
	}

	private final static String[] strings = { decode(toChars("")),
		decode(toChars("")) };

	public static boolean flag = false;

	public String toString() {

		boolean flag = SshFxpStatus2.flag;

		StringBuffer buf = new StringBuffer();

		buf.append(super.toString());
		// strings[1] goes before the message and strings[0] before the tag, so array order differs
		// from output order.
		buf.append(strings[1]).append(message);
		buf.append(strings[0]).append(languageTag).append("");

		String res = buf.toString();
		if (flag) {
			AbstractEvent.flag = !AbstractEvent.flag;
		}
		return res;
	}

	private static char[] toChars(String s) {

		// Only a one-character literal gets an extra XOR with 96 before decode.
		char[] res = s.toCharArray();

		if (res.length == 1)
			res[0] ^= 96;
		return res;
	}

	// XOR-decodes an obfuscated string constant
	private static String decode(char[] cs) {
		// Each char is XORed in place with a key picked by index mod 5, cycling 102, 59, 25, 23,
		// 96.
		for(int i = 0; i < cs.length; i++) {
			switch(i % 5) {
			case 0:
				cs[i] ^= 102;
				break;
			case 1:
				cs[i] ^= 59;
				break;
			case 2:
				cs[i] ^= 25;
				break;
			case 3:
				cs[i] ^= 23;
				break;
			default:
				cs[i] ^= 96;
				break;
			}
		}
		return new String(cs).intern();
	}
}
