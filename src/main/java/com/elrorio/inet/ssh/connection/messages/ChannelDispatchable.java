package com.elrorio.inet.ssh.connection.messages;

/**
 * A message for one channel that hands itself to the matching method of a {@link ChannelMessageDispatcher}.
 */
public interface ChannelDispatchable {

    /**
     * Calls the one dispatcher method for this message's own type.
     */
    void accept(ChannelMessageDispatcher dispatcher);
}
