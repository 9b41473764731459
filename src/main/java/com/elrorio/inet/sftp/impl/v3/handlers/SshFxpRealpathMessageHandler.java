/*
 * Adapts the inherited realpath handler to protocol version 3. handle binds SshFxpRealpath
 * messages on the event's context to this instance and installs the realpath, name and status
 * assemblers. The error hook replies with SshFxpStatus code 4 and two strings decoded at class
 * load.
 */
package com.elrorio.inet.sftp.impl.v3.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpNameAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpRealpathAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpRealpath;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.vfs.VirtualFileStore;

public class SshFxpRealpathMessageHandler  extends com.elrorio.inet.sftp.impl.v1.handlers.SshFxpRealpathMessageHandler {
	/**
	 * The static block below the methods still runs during class initialization, before any
	 * constructor or method, so both fields are set before first use.
	 */
	private static final String[] strings;
	private static final SshFxpAssembler[] assemblers;

	public SshFxpRealpathMessageHandler(VirtualFileStore fileStore) {
		super(fileStore);
	}

	@Override
	public void handle(ProtocolEvent event) {
		ConnectionContext context;
		(context = event.getState()).bind(SshFxpRealpath.class, this);
		// Resolved paths go out through the name assembler and failures through the status
		// assembler.
		setAssemblers(context, assemblers);
	}

	/**
	 * strings[1] comes first and strings[0] second.
	 */
	@Override
	protected void sendErrorMessage(ConnectionContext context, long id) {
		(new SshFxpStatus(context, id, 4, strings[1], strings[0])).send();
	}

	static {
		strings = new String[] { decodeStrings(toXorChars("")), decodeStrings(toXorChars("")) };
		assemblers = new SshFxpAssembler[] { new SshFxpRealpathAssembler(), new SshFxpNameAssembler(), new SshFxpStatusAssembler() };
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Only a one-char input is altered, XOR 0x2f, equal to the position-4 key.
			chars[0] ^= 0x2f;
		}
		return chars;
	}

	// XORs each char with a key chosen by its position modulo 5
	private static String decodeStrings(char[] chars) {
		// Keys by index modulo 5 are 105, 125, 29, 96, 47; for example, index 4 uses 47.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 105;
					break;
				case 1:
					key = 125;
					break;
				case 2:
					key = 29;
					break;
				case 3:
					key = 96;
					break;
				default:
					key = 47;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
