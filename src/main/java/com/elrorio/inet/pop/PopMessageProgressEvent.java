package com.elrorio.inet.pop;

import com.elrorio.inet.MessageProgressEvent;

/**
 * Progress of the retrieval of a message.
 */
public class PopMessageProgressEvent extends MessageProgressEvent {

    public PopMessageProgressEvent(Pop source, int messageNumber, long bytesRead, long totalBytes) {
        super(source, messageNumber, bytesRead, totalBytes);
    }
}
