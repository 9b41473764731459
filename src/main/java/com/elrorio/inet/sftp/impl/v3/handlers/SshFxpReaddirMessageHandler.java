/*
 * Adapts the inherited directory-read handler to protocol version 3. handle binds SshFxpReaddir
 * messages on the event's context to this instance and installs the readdir, name and status
 * assemblers. The end-of-directory hook answers with status code 1 and literal texts. The error
 * hook answers with code 4 and two strings decoded once at class load.
 */
package com.elrorio.inet.sftp.impl.v3.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpNameAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpReaddirAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpReaddir;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.vfs.VirtualFileStore;

public class SshFxpReaddirMessageHandler extends com.elrorio.inet.sftp.impl.v1.handlers.SshFxpReaddirMessageHandler {
	private static final String[] strings;
	private static final SshFxpAssembler[] assemblers;

	static {
		strings = new String[] { decodeStrings(toXorChars("")), decodeStrings(toXorChars("")) };
		// Listings are sent through the name assembler, and end-of-directory and error replies
		// through the status assembler.
		assemblers = new SshFxpAssembler[] { new SshFxpReaddirAssembler(), new SshFxpNameAssembler(), new SshFxpStatusAssembler() };
	}

	public SshFxpReaddirMessageHandler(VirtualFileStore fileStore) {
		super(fileStore);
	}

	@Override
	public void handle(ProtocolEvent event) {
		ConnectionContext context;
		(context = event.getState()).bind(SshFxpReaddir.class, this);
		setAssemblers(context, assemblers);
	}

	/**
	 * Code 1 with literal texts marks that no more entries remain for this handle.
	 */
	@Override
	protected void sendEOFMessage(ConnectionContext context, long id) {
		(new SshFxpStatus(context, id, 1, "", "")).send();
	}

	/**
	 * Passes strings[1] before strings[0], the reverse of the read handler.
	 */
	@Override
	protected void sendErrorMessage(ConnectionContext context, long id) {
		(new SshFxpStatus(context, id, 4, strings[1], strings[0])).send();
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Only a one-char input is altered, XOR 0x36, the value of the position-4 key.
			chars[0] ^= 0x36;
		}
		return chars;
	}

	// XORs each char with a key chosen by its position modulo 5
	private static String decodeStrings(char[] chars) {
		// Keys by index modulo 5 are 72, 5, 17, 42, 54; for example, index 10 wraps to 72.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 72;
					break;
				case 1:
					key = 5;
					break;
				case 2:
					key = 17;
					break;
				case 3:
					key = 42;
					break;
				default:
					key = 54;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
