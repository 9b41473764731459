/*
 * Adapts the v1 lstat handler to v3. It registers SshFxpLstat on the connection and installs three
 * assemblers: the request decoder, the attributes reply for a successful lookup, and the v3 status
 * reply. Two failure replies are defined, both echoing the request id. The invalid-path reply
 * sends code 2 and the error reply code 4; both use entry 0 of the decoded table as their tag and
 * differ only in their text and code.
 */
package com.elrorio.inet.sftp.impl.v3.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpAttrsAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpLstatAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpLstat;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.vfs.VirtualFileStore;

public class SshFxpLstatMessageHandler extends com.elrorio.inet.sftp.impl.v1.handlers.SshFxpLstatMessageHandler {
    /**
     * Entry 0 is the shared tag, entry 1 the invalid-path text and entry 2 the error text.
     */
    private static final String[] strings = new String[]{unscramble(""), unscramble(""), unscramble("")};

    public SshFxpLstatMessageHandler(VirtualFileStore vfs) {
        super(vfs);
    }

    @Override
    public void handle(ProtocolEvent event) {
        ConnectionContext context = event.getState();
        // Binding here scopes this handler to the single connection whose context the event
        // carries.
        context.bind(SshFxpLstat.class, this);
        setAssemblers(context, assemblers);
    }

    @Override
    protected void sendInvalidPathMessage(ConnectionContext context, long id) {
        // Entry 1 is the message text and entry 0 the tag, matching the (message, tag) order that
        // SshFxpStatusAssembler.restore also uses.
        new SshFxpStatus(context, id, 2, strings[1], strings[0]).send();
    }

    @Override
    protected void sendErrorMessage(ConnectionContext context, long id) {
        // Shares its tag with the invalid-path reply and differs only in code and text.
        new SshFxpStatus(context, id, 4, strings[2], strings[0]).send();
    }

    /**
     * Three assemblers are needed because a successful lstat answers with attributes, while
     * failures answer with a status.
     */
    private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[]{
            new SshFxpLstatAssembler(),
            new SshFxpAttrsAssembler(),
            new SshFxpStatusAssembler()
    };

    // XOR-unscrambles an embedded string constant.
    private static String unscramble(String s) {
        // Only a single-character input is XORed before the loop.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x11;
        }

        for (int i = 0, length = chars.length; length > i; i++) {
            // The key cycles every five characters according to the index modulo 5.
            chars[i] = (char) (chars[i] ^ (i % 5 == 3 ? 112 : i % 5 == 2 ? 109 : i % 5 == 1 ? 11 : i % 5 == 0 ? 111 : 17));
        }

        return new String(chars).intern();
    }
}
