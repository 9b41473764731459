package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;

import java.io.IOException;

/**
 * An SFTP request packet that hands itself to the matching method of a {@link PacketDispatcher}.
 */
public interface Dispatchable {

    /**
     * Calls the dispatcher's method for this packet and returns its response.
     */
    SftpPacket accept(PacketDispatcher dispatcher) throws IOException;
}
