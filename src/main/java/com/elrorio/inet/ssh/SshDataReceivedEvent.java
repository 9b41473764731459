package com.elrorio.inet.ssh;

import java.util.EventObject;

/**
 * Sent with the text an {@link Ssh} shell session has received.
 */
public class SshDataReceivedEvent extends EventObject {

    private final String data;

    /**
     * Tasks append each chunk and match their prompts against the tail of what has gathered so
     * far.
     */
    public SshDataReceivedEvent(Object source, String data) {
        super(source);
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
