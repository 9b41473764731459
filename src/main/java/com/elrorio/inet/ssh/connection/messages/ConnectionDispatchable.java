package com.elrorio.inet.ssh.connection.messages;

/**
 * A connection layer message that hands itself to the matching method of a {@link ConnectionMessageDispatcher}.
 */
public interface ConnectionDispatchable {

    /**
     * Calls the dispatcher method matching this message's type.
     */
    void accept(ConnectionMessageDispatcher dispatcher);
}
