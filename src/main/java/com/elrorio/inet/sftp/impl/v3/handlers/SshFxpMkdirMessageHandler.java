/*
 * Adapts the v1 mkdir handler to v3 by registering SshFxpMkdir on the connection and installing
 * the mkdir and v3 status assemblers. It defines four replies, each echoing the request id:
 * success with code 0 and no text, invalid path with code 2, permission denied with code 3, and a
 * general error with code 4. The three failure replies use decoded text, and all of them share
 * entry 1 of a four-entry table as their tag.
 */
package com.elrorio.inet.sftp.impl.v3.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpMkdirAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpMkdir;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.vfs.VirtualFileStore;

public class SshFxpMkdirMessageHandler extends com.elrorio.inet.sftp.impl.v1.handlers.SshFxpMkdirMessageHandler {
    /**
     * Entry 1 is the shared tag; entries 0, 3 and 2 hold the text for the invalid-path, permission
     * and error replies respectively.
     */
    private static final String[] strings = new String[]{unscramble(""), unscramble(""), unscramble(""), unscramble("")};

    public SshFxpMkdirMessageHandler(VirtualFileStore vfs) {
        super(vfs);
    }

    @Override
    public void handle(ProtocolEvent event) {
        ConnectionContext context = event.getState();
        context.bind(SshFxpMkdir.class, this);
        // The qualified name refers to the same private static array declared below.
        setAssemblers(context, SshFxpMkdirMessageHandler.assemblers);
    }

    @Override
    protected void sendOKMessage(ConnectionContext context, long id) {
        // The success reply uses literal text and tag, so it needs no decoded constant.
        new SshFxpStatus(context, id, 0, "", "").send();
    }

    @Override
    protected void sendInvalidPathMessage(ConnectionContext context, long id) {
        // Entry 0 is the text and entry 1 the tag.
        new SshFxpStatus(context, id, 2, strings[0], strings[1]).send();
    }

    @Override
    protected void sendPermissionDeniedMessage(ConnectionContext context, long id) {
        // Entry 3 is the text; the tag is the same shared entry 1.
        new SshFxpStatus(context, id, 3, strings[3], strings[1]).send();
    }

    @Override
    protected void sendErrorMessage(ConnectionContext context, long id, Throwable err) {
        // Every failure routed here receives the same code 4 and fixed text.
        new SshFxpStatus(context, id, 4, strings[2], strings[1]).send();
    }

    /**
     * Shared by all connections: one mkdir assembler for requests and one status assembler for
     * replies.
     */
    private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[]{
            new SshFxpMkdirAssembler(),
            new SshFxpStatusAssembler()
    };

    // XOR-unscrambles an embedded string constant.
    private static String unscramble(String s) {
        // A one-character input gets an extra XOR ahead of the loop.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x65;
        }

        for (int i = 0, length = chars.length; length > i; i++) {
            // Position modulo 5 picks the key; for example, index 3 uses 16 and index 4 uses 101.
            chars[i] = (char) (chars[i] ^ (i % 5 == 3 ? 16 : i % 5 == 2 ? 99 : i % 5 == 1 ? 124 : i % 5 == 0 ? 112 : 101));
        }

        return new String(chars).intern();
    }
}
