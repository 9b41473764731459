package com.elrorio.inet;

import java.util.EventObject;

/**
 * Progress of the retrieval of a message by a mail client.
 */
public class MessageProgressEvent extends EventObject {

    /**
     * All fields are final, so each progress step needs a new event. bytesRead counts toward
     * totalBytes for the message numbered messageNumber.
     */
    private final int messageNumber;
    private final long bytesRead;
    private final long totalBytes;

    public MessageProgressEvent(Object source, int messageNumber, long bytesRead, long totalBytes) {
        super(source);
        this.messageNumber = messageNumber;
        this.bytesRead = bytesRead;
        this.totalBytes = totalBytes;
    }

    public int getMessageNumber() {
        return messageNumber;
    }

    public long getBytesRead() {
        return bytesRead;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
