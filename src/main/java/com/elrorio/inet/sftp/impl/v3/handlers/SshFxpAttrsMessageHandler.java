/*
 * Reuses the v1 attributes handler and changes only how it attaches to a connection and which
 * status reply it sends. handle binds SshFxpAttrs to this instance in the connection context and
 * installs the assemblers for the attributes message and the v3 status reply, so that the
 * connection can encode both. The error text and tag come from constants that are decoded once
 * when the class loads.
 */
package com.elrorio.inet.sftp.impl.v3.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpAttrsAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpAttrs;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.vfs.VirtualFileStore;

public class SshFxpAttrsMessageHandler extends com.elrorio.inet.sftp.impl.v1.handlers.SshFxpAttrsMessageHandler {
    /**
     * Both entries are decoded during static initialization and shared by every instance; entry 0
     * is sent as the message text and entry 1 as the tag.
     */
    private static final String[] strings = new String[]{unscramble(""), unscramble("")};

    public SshFxpAttrsMessageHandler(VirtualFileStore vfs) {
        super(vfs);
    }

    @Override
    public void handle(ProtocolEvent event) {
        // The context comes from the event, so binding and assembler setup apply to the connection
        // that raised the event and to no other.
        ConnectionContext context = event.getState();
        context.bind(SshFxpAttrs.class, this);
        setAssemblers(context, assemblers);
    }

    @Override
    protected void sendStatusMessage(ConnectionContext context, long id) {
        // The reply echoes the request id so the client can match it to its request; code 8 is
        // sent together with the decoded text and tag.
        new SshFxpStatus(context, id, 8, strings[0], strings[1]).send();
    }

    /**
     * This static array is shared by every connection that this handler configures.
     */
    private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[]{
            new SshFxpAttrsAssembler(),
            new SshFxpStatusAssembler()
    };

    // XOR-unscrambles an embedded string constant.
    private static String unscramble(String s) {
        // A one-character input gets an extra XOR before the loop, so its result differs from what
        // the positional key alone would give.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3C;
        }

        for (int i = 0, length = chars.length; length > i; i++) {
            // Each character is XORed with one of five keys picked by its index modulo 5, so the
            // key pattern repeats every five characters.
            chars[i] = (char) (chars[i] ^ (i % 5 == 3 ? 1 : i % 5 == 2 ? 76 : i % 5 == 1 ? 112 : i % 5 == 0 ? 73 : 60));
        }

        // Interning makes equal decoded strings share a single instance.
        return new String(chars).intern();
    }
}
