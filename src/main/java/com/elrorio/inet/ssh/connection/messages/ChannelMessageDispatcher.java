package com.elrorio.inet.ssh.connection.messages;

/**
 * Handles the messages for one channel (RFC 4254, sections 5 and 6).
 */
public interface ChannelMessageDispatcher {

    /**
     * Each method is reached through ChannelDispatchable.accept on a message of that type, as
     * SshMsgChannelClose shows.
     */
    void onSshMsgChannelData(SshMsgChannelData message);

    void onSshMsgChannelEof(SshMsgChannelEof message);

    void onSshMsgChannelExtendedData(SshMsgChannelExtendedData message);

    void onSshMsgChannelRequest(SshMsgChannelRequest message);

    void onSshMsgChannelFailure(SshMsgChannelFailure message);

    void onSshMsgChannelSuccess(SshMsgChannelSuccess message);

    void onSshMsgChannelWindowAdjust(SshMsgChannelWindowAdjust message);

    void onSshMsgChannelClose(SshMsgChannelClose message);
}
