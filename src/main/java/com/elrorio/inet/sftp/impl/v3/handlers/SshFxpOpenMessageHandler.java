/*
 * Adapts the inherited open handler to protocol version 3. handle ties SshFxpOpen messages on the
 * event's connection context to this instance and installs the open, handle and status assemblers.
 * The four overridden failure hooks each reply with an SshFxpStatus that pairs a hook-specific
 * text with strings[0] as the last argument. Invalid path uses code 2, the permission-denied and
 * DLP-rule cases share code 3, and errors use code 4.
 */
package com.elrorio.inet.sftp.impl.v3.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpHandleAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpOpenAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpOpen;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.vfs.VirtualFileStore;

public class SshFxpOpenMessageHandler extends com.elrorio.inet.sftp.impl.v1.handlers.SshFxpOpenMessageHandler {
	private static final String[] strings;
	private static final SshFxpAssembler[] assemblers;

	static {
		// Five entries, built once at class load: index 0 is shared by every reply, and indices 1
		// to 4 are the per-hook texts.
		strings = new String[] { decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
				decodeStrings(toXorChars("")), decodeStrings(toXorChars("")) };
		// Order is request assembler, handle-reply assembler, then status assembler; the same
		// array is passed on every call of handle.
		assemblers = new SshFxpAssembler[] { new SshFxpOpenAssembler(), new SshFxpHandleAssembler(), new SshFxpStatusAssembler() };
	}

	public SshFxpOpenMessageHandler(VirtualFileStore fileStore) {
		super(fileStore);
	}

	@Override
	public void handle(ProtocolEvent event) {
		ConnectionContext context;
		(context = event.getState()).bind(SshFxpOpen.class, this);
		setAssemblers(context, assemblers);
	}

	@Override
	protected void sendInvalidPathMessage(ConnectionContext context, long id) {
		(new SshFxpStatus(context, id, 2, strings[1], strings[0])).send();
	}

	/**
	 * Shares code 3 with the permission-denied reply, so only strings[4] against strings[3] tells
	 * the two cases apart in the reply.
	 */
	@Override
	protected void sendDlpRuleMatchedMessage(ConnectionContext context, long id) {
		(new SshFxpStatus(context, id, 3, strings[4], strings[0])).send();
	}

	@Override
	protected void sendPermissionDeniedMessage(ConnectionContext context, long id) {
		(new SshFxpStatus(context, id, 3, strings[3], strings[0])).send();
	}

	@Override
	protected void sendErrorMessage(ConnectionContext context, long id, Throwable e) {
		(new SshFxpStatus(context, id, 4, strings[2], strings[0])).send();
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		// Only a one-char input is altered, by 0x4e, the same value as the position-4 key.
		if (chars.length == 1) {
			chars[0] ^= 0x4e;
		}
		return chars;
	}

	// XORs each char with a key chosen by its position modulo 5
	private static String decodeStrings(char[] chars) {
		// Keys cycle 95, 41, 96, 46, 78 by index modulo 5; for example, index 7 gives 7 % 5 = 2
		// and so key 96.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 95;
					break;
				case 1:
					key = 41;
					break;
				case 2:
					key = 96;
					break;
				case 3:
					key = 46;
					break;
				default:
					key = 78;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
