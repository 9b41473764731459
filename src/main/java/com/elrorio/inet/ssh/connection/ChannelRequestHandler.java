package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.transport.Message;

/**
 * Answers the peer's requests to open channels of one type.
 */
public interface ChannelRequestHandler {

    /**
     * Returns the answer to send: an SSH_MSG_CHANNEL_OPEN_CONFIRMATION or an SSH_MSG_CHANNEL_OPEN_FAILURE.
     */
    Message handle(SshMsgChannelOpen message, Connection connection);
}
