package com.elrorio.inet.imap;

import com.elrorio.inet.MessageProgressEvent;

/**
 * Progress of the retrieval of a message.
 */
public class ImapMessageProgressEvent extends MessageProgressEvent {

    /**
     * Both counts are in bytes; messageNumber names the message being read.
     */
    public ImapMessageProgressEvent(Imap source, int messageNumber, long bytesRead, long totalBytes) {
        super(source, messageNumber, bytesRead, totalBytes);
    }
}
