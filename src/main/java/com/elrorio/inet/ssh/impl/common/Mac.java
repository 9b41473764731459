package com.elrorio.inet.ssh.impl.common;

/**
 * The message authentication code of one direction of an SSH connection: MAC(key, sequence_number ||
 * unencrypted_packet) (RFC 4253, section 6.4).
 */
public interface Mac {

    /**
     * Returns the length of the code in bytes.
     */
    int getLength();

    /**
     * Feeds the packet sequence number, as a uint32.
     */
    void update(int sequenceNumber);

    /**
     * Feeds packet bytes after the sequence number, per the order above.
     */
    void update(byte[] bytes, int offset, int length);

    /**
     * Writes the code at <code>offset</code> of <code>output</code> and makes ready for the next packet.
     */
    void compute(byte[] output, int offset);
}
