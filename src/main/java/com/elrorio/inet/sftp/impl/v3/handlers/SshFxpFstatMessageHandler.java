/*
 * Adapts the v1 fstat handler to v3. handle binds SshFxpFstat to this instance and installs three
 * assemblers: one for the incoming request, one for the attributes reply that a successful lookup
 * sends, and one for the v3 status reply. The only override defined here reports failure with code
 * 4, using entry 1 of the decoded table as the text and entry 0 as the tag.
 */
package com.elrorio.inet.sftp.impl.v3.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpAttrsAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpFstatAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpFstat;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.vfs.VirtualFileStore;

public class SshFxpFstatMessageHandler extends com.elrorio.inet.sftp.impl.v1.handlers.SshFxpFstatMessageHandler {
    /**
     * Decoded once in static initialization by this class's own unscramble key set.
     */
    private static final String[] strings = new String[]{unscramble(""), unscramble("")};

    public SshFxpFstatMessageHandler(VirtualFileStore vfs) {
        super(vfs);
    }

    @Override
    public void handle(ProtocolEvent event) {
        ConnectionContext context = event.getState();
        // Only this connection's context is changed, because the context is read from the event.
        context.bind(SshFxpFstat.class, this);
        setAssemblers(context, assemblers);
    }

    @Override
    protected void sendErrorMessage(ConnectionContext context, long id) {
        // This overload takes no Throwable, unlike the error senders in the fsetstat and mkdir
        // handlers, so the reply text does not depend on the cause of the failure.
        new SshFxpStatus(context, id, 4, strings[1], strings[0]).send();
    }

    /**
     * This handler has three assemblers where most others have two, because a successful fstat
     * answers with an attributes message rather than a status.
     */
    private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[]{
            new SshFxpFstatAssembler(),
            new SshFxpAttrsAssembler(),
            new SshFxpStatusAssembler()
    };

    // XOR-unscrambles an embedded string constant.
    private static String unscramble(String s) {
        // Single-character inputs are XORed one extra time before the loop.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x39;
        }

        for (int i = 0, length = chars.length; length > i; i++) {
            // Each character's key depends only on its index modulo 5, so every string is decoded
            // independently of any other.
            chars[i] = (char) (chars[i] ^ (i % 5 == 3 ? 43 : i % 5 == 2 ? 90 : i % 5 == 1 ? 51 : i % 5 == 0 ? 25 : 57));
        }

        // The result is interned, so equal constants across calls resolve to one shared String.
        return new String(chars).intern();
    }
}
