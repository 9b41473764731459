/*
 * Adapts the inherited read handler to protocol version 3. handle binds SshFxpRead messages on the
 * event's context to this instance and installs the read, data and status assemblers. The
 * end-of-file hook replies with status code 1 and literal text arguments instead of table entries.
 * The error hook replies with code 4 and the two class-level strings in index order.
 */
package com.elrorio.inet.sftp.impl.v3.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpDataAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpReadAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpRead;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.vfs.VirtualFileStore;

public class SshFxpReadMessageHandler extends com.elrorio.inet.sftp.impl.v1.handlers.SshFxpReadMessageHandler {
	private static final String[] strings;
	private static final SshFxpAssembler[] assemblers;

	static {
		strings = new String[] { decodeStrings(toXorChars("")), decodeStrings(toXorChars("")) };
		// Data replies go through the data assembler, while end-of-file and error replies go
		// through the status assembler.
		assemblers = new SshFxpAssembler[] { new SshFxpReadAssembler(), new SshFxpDataAssembler(), new SshFxpStatusAssembler() };
	}

	public SshFxpReadMessageHandler(VirtualFileStore fileStore) {
		super(fileStore);
	}

	@Override
	public void handle(ProtocolEvent event) {
		ConnectionContext context;
		(context = event.getState()).bind(SshFxpRead.class, this);
		setAssemblers(context, assemblers);
	}

	/**
	 * Uses the literal arguments directly, so no entry from strings is involved in this reply.
	 */
	@Override
	protected void sendEOFMessage(ConnectionContext context, long id) {
		(new SshFxpStatus(context, id, 1, "", "")).send();
	}

	/**
	 * strings[0] and then strings[1]; the readdir handler passes its pair in the reverse order.
	 */
	@Override
	protected void sendErrorMessage(ConnectionContext context, long id) {
		(new SshFxpStatus(context, id, 4, strings[0], strings[1])).send();
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Only a one-char input is changed, XOR 0x6b.
			chars[0] ^= 0x6b;
		}
		return chars;
	}

	// XORs each char with a key chosen by its position modulo 5
	private static String decodeStrings(char[] chars) {
		// Keys cycle 62, 122, 41, 113, 107; for example, a three-char array uses 62, 122 and 41.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 62;
					break;
				case 1:
					key = 122;
					break;
				case 2:
					key = 41;
					break;
				case 3:
					key = 113;
					break;
				default:
					key = 107;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
