/*
 * Adapts the v1 fsetstat handler to v3 by registering SshFxpFsetstat on the connection and
 * installing its request assembler and the v3 status assembler. It defines three outcome replies,
 * all of which echo the request id. The success reply carries code 0 with no text. The
 * permission-denied reply carries code 3 and the error reply code 4; both use decoded text, and
 * both share entry 0 of the decoded table as their tag.
 */
package com.elrorio.inet.sftp.impl.v3.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpFsetstatAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpFsetstat;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.vfs.VirtualFileStore;

public class SshFxpFsetstatMessageHandler extends com.elrorio.inet.sftp.impl.v1.handlers.SshFxpFsetstatMessageHandler {
    /**
     * Three constants decoded at class load: entry 0 is the shared tag, entry 1 the error text and
     * entry 2 the permission text.
     */
    private static final String[] strings = new String[]{unscramble(""), unscramble(""), unscramble("")};

    public SshFxpFsetstatMessageHandler(VirtualFileStore vfs) {
        super(vfs);
    }

    @Override
    public void handle(ProtocolEvent event) {
        ConnectionContext context = event.getState();
        // This registers the handler under the request class on this connection's context, and the
        // next line installs the codecs that the connection needs to read the request and write
        // the reply.
        context.bind(SshFxpFsetstat.class, this);
        setAssemblers(context, assemblers);
    }

    @Override
    protected void sendOKMessage(ConnectionContext context, long id) {
        // The success reply needs no decoded constant, which is why it uses literals.
        new SshFxpStatus(context, id, 0, "", "").send();
    }

    @Override
    protected void sendPermissionDeniedMessage(ConnectionContext context, long id) {
        // Entry 2 is the message text and entry 0 the tag, in the constructor's (message, tag)
        // order.
        new SshFxpStatus(context, id, 3, strings[2], strings[0]).send();
    }

    @Override
    protected void sendErrorMessage(ConnectionContext context, long id, Throwable err) {
        // Every failure routed here produces the same code 4 and the same fixed text.
        new SshFxpStatus(context, id, 4, strings[1], strings[0]).send();
    }

    /**
     * A static array, so every connection configured by this handler receives the same assembler
     * instances.
     */
    private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[]{
            new SshFxpFsetstatAssembler(),
            new SshFxpStatusAssembler()
    };

    // XOR-unscrambles an embedded string constant.
    private static String unscramble(String s) {
        // A single-character constant gets an extra XOR here, before the per-position XOR in the
        // loop.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 107;
        }

        for (int i = 0, length = chars.length; length > i; i++) {
            // The five keys cycle by index modulo 5; for example, index 7 gives 7 % 5 = 2 and so
            // uses the second-listed key, 67.
            chars[i] = (char) (chars[i] ^ (i % 5 == 3 ? 1 : i % 5 == 2 ? 67 : i % 5 == 1 ? 63 : i % 5 == 0 ? 23 : 107));
        }

        return new String(chars).intern();
    }
}
