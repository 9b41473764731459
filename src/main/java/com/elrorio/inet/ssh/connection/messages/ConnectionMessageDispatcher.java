package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;

/**
 * Handles the connection layer messages (RFC 4254): global requests, channel opening, and the messages for one
 * channel, which come with the recipient channel number.
 */
public interface ConnectionMessageDispatcher {

    /**
     * Messages addressed to one channel, such as SshMsgChannelClose, go to onSshMsgChannel rather
     * than to a method of their own.
     */
    void onSshMsgGlobalRequest(SshMsgGlobalRequest message);

    void onSshMsgRequestSuccess(SshMsgRequestSuccess message);

    void onSshMsgRequestFailure(SshMsgRequestFailure message);

    void onSshMsgChannelOpen(SshMsgChannelOpen message);

    void onSshMsgChannelOpenConfirmation(SshMsgChannelOpenConfirmation message);

    void onSshMsgChannelOpenFailure(SshMsgChannelOpenFailure message);

    /**
     * Handles a message for the channel <code>recipientChannel</code>.
     */
    void onSshMsgChannel(long recipientChannel, Message message);
}
