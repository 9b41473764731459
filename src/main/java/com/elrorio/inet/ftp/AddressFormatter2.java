package com.elrorio.inet.ftp;

import com.elrorio.util.net.TransportAddress;

/**
 * Writes and reads a host and port as an FTP command argument.
 */
public interface AddressFormatter2 {
    /**
     * A failure in either direction surfaces as FormatException2.
     */
    String formatAddress(TransportAddress address) throws FormatException2;

    TransportAddress parseAddress(String text) throws FormatException2;
}
