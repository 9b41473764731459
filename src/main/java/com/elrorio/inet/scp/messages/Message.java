package com.elrorio.inet.scp.messages;

/**
 * A message of the SCP protocol: one line or byte of the exchange, read and written by {@link MessageCodec}.
 */
public interface Message {
}
