package com.elrorio.inet.ssh.transport.messages;

/**
 * A transport layer message that hands itself to the matching method of a {@link TransportMessageDispatcher}.
 */
public interface TransportDispatchable {

    /**
     * @return <code>true</code> if the message was handled and the next one should be read.
     */
    boolean accept(TransportMessageDispatcher dispatcher);
}
