/*
 * Answers every readlink request with a fixed version 3 status reply. handle(ProtocolEvent) binds
 * SshFxpReadlink messages on the event's context to this instance and installs only the readlink
 * and status assemblers. handle(SshFxpReadlink) then sends status code 8 for the request's id and
 * marks the request handled. The file store is passed to the base class and is not read by any
 * method shown here.
 */
package com.elrorio.inet.sftp.impl.v3.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.handlers.AbstractSshFxpHandler;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpReadlinkAssembler;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpReadlink;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.vfs.VirtualFileStore;

public class SshFxpReadlinkMessageHandler extends AbstractSshFxpHandler implements SshFxpReadlink.Handler {
	
	private static final String[] strings;
	private static final SshFxpAssembler[] assemblers;

	static {
		strings = new String[] { decodeStrings(toXorChars("")), decodeStrings(toXorChars("")) };
		// No name assembler is installed, since this handler never produces a name reply.
		assemblers = new SshFxpAssembler[] { new SshFxpReadlinkAssembler(), new SshFxpStatusAssembler() };
	}

	public SshFxpReadlinkMessageHandler(VirtualFileStore fileStore) {
		super(fileStore);
	}

	public void handle(ProtocolEvent event) {
		ConnectionContext context;
		(context = event.getState()).bind(SshFxpReadlink.class, this);
		setAssemblers(context, assemblers);
	}

	/**
	 * Every request gets the same code 8 reply, whatever path it carries; setHandled runs only
	 * after send returns.
	 */
	public void handle(SshFxpReadlink readlink) {
		this.sendStatusMessage(readlink.getContext(), readlink.getId());
		readlink.setHandled();
	}

	/**
	 * Passes strings[1] first and strings[0] second.
	 */
	protected void sendStatusMessage(ConnectionContext context, long id) {
		(new SshFxpStatus(context, id, 8, strings[1], strings[0])).send();
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Only a one-char input is changed, XOR 0x65.
			chars[0] ^= 0x65;
		}
		return chars;
	}

	// XORs each char with a key chosen by its position modulo 5
	private static String decodeStrings(char[] chars) {
		// Keys cycle 45, 126, 86, 47, 101; for example, index 8 gives 8 % 5 = 3 and so key 47.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 45;
					break;
				case 1:
					key = 126;
					break;
				case 2:
					key = 86;
					break;
				case 3:
					key = 47;
					break;
				default:
					key = 101;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
