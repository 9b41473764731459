package com.elrorio.inet;

import java.util.EventObject;

/**
 * Event carrying a message, an elapsed time and an event type.
 */
public class ConnectionEvent extends EventObject {

    /**
     * Start event type.
     */
    public static final int TYPE_START = 0;

    /**
     * End event type.
     */
    public static final int TYPE_END = 1;

    private String message;

    private long time;

    private int type = TYPE_START;

    /**
     * Creates a new instance.
     *
     * @param source the source of the event.
     * @param message the data used for the event.
     * @param time the elapsed time in milliseconds.
     * @param type the type of event. It can be either <code>TYPE_START</code> or
     * <code>TYPE_END</code>.
     */
    public ConnectionEvent(Object source, String message, long time, int type) {
        super(source);

        this.message = message;
        this.time = time;
        this.type = type;
    }

    /**
     * Returns the message data.
     *
     * @return the message data.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns the elapsed time.
     *
     * @return the time in milliseconds.
     */
    public long getTime() {
        return time;
    }

    /**
     * Returns the event type.
     *
     * @return returns the event type. Possible values are <code>TYPE_START</code> or
     * <code>TYPE_END</code>.
     */
    public int getType() {
        return type;
    }

}
