package com.elrorio.inet.ftp;

import com.elrorio.util.StringTools;
import com.elrorio.util.net.TransportAddress;

/**
 * Formats a TransportAddress to an "h1,h2,h3,h4,p1,p2" string or parses such a
 * string to a TransportAddress.
 */
public class PortArgumentCodec implements AddressFormatter2 {

    private static final String SEPARATOR = ",";

    /**
     * Formats a TransportAddress to an "h1,h2,h3,h4,p1,p2" string.
     *
     * @param address the TransportAddress to format
     * @return a string representing the address and port number
     * @throws FormatException2 if invalid transport address is supplied
     */
    public String formatAddress(TransportAddress address) throws FormatException2 {
        try {
            byte[] addressBytes = address.asInetAddress().getAddress();
            StringBuffer addressBuffer = new StringBuffer();
            for (byte b : addressBytes) {
                addressBuffer.append(b & 0xFF);
                addressBuffer.append(SEPARATOR);
            }
            int port = address.getPort();
            addressBuffer.append((port >> 8) & 0xFF).
                    append(SEPARATOR).
                    append(port & 0xFF);
            return addressBuffer.toString();
        } catch (Exception e) {
            throw new FormatException2(e);
        }
    }

    /**
     * Parses an "h1,h2,h3,h4,p1,p2" string to a TransportAddress.
     *
     * @param str the string representing the address and port number
     * @return a TransportAddress created from parameters read from the argument
     * @throws FormatException2 if an invalid string is supplied
     */
    public TransportAddress parseAddress(String str) throws FormatException2 {
        try {
            String[] parts = str.split(SEPARATOR);
            String[] hostArray = new String[parts.length - 2];
            System.arraycopy(parts, 0, hostArray, 0, hostArray.length);
            int port = (Integer.parseInt(parts[parts.length - 2]) << 8) |
                    Integer.parseInt(parts[parts.length - 1]);
            return new TransportAddress(StringTools.combine(".", hostArray),
                    port);
        } catch (Exception e) {
            throw new FormatException2(e);
        }
    }
}
