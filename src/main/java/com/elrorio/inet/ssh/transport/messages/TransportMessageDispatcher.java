package com.elrorio.inet.ssh.transport.messages;

/**
 * Handles the generic transport layer messages; each method returns <code>true</code> when it has dealt with the
 * message.
 */
public interface TransportMessageDispatcher {

    /**
     * Returning false tells the caller the current state cannot process this message yet.
     */
    boolean onSshMsgDisconnect(SshMsgDisconnect message);

    boolean onSshMsgIgnore(SshMsgIgnore message);

    boolean onSshMsgDebug(SshMsgDebug message);

    boolean onSshMsgKexInit(SshMsgKexInit message);

    boolean onSshMsgUnknown(SshMsgUnknown message);
}
