package com.elrorio.inet;

import java.util.EventObject;

/**
 * An event which carries a String message.
 */
public class MessageEvent extends EventObject {

    private String message;

    /**
     * Constructs a MessageEvent object
     *
     * @param src the object on which the Event initially occurred.
     * @param message the message carried by this event
     */
    public MessageEvent(Object src, String message) {
        super(src);
        this.message = message;
    }

    /**
     * Returns the message String
     *
     * @return the message carried by this event
     */
    public String getMessage() {
        return message;
    }
}
