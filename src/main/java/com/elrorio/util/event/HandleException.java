/*
 * Unchecked exception that keeps the event it concerns; AbstractEvent.assertHandled throws it when
 * no handler marked the event handled.
 */
package com.elrorio.util.event;

import com.elrorio.util.Assert;

public class HandleException extends RuntimeException {

    private final AbstractEvent source;
    public static boolean flag = false;
    
    public HandleException(AbstractEvent source) {
        this(null, null, source);
    }
    
    public HandleException(String msg, AbstractEvent source) {
        this(msg, null, source);
    }
    
    /**
     * The message comes from cause.toString(), so it shows the cause's class and message. A null
     * cause leaves the message null.
     */
    public HandleException(Throwable cause, AbstractEvent source) {
        this(cause != null ? cause.toString() : null, cause, source);
    }
    
    public HandleException(String msg, Throwable cause, AbstractEvent source) {
        super(msg, cause);
        Assert.notNull(source);
        this.source = source;
    }

    public AbstractEvent getSource() {
        return source;
    }
}
