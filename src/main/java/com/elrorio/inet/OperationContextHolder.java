package com.elrorio.inet;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.Connection;

/**
 * Keys of the per-connection operation state kept among the attributes of a connection or of its event context.
 */
public final class OperationContextHolder {

    /** The session context of the connection (login, file system, addresses). */
    public static final Key OPERATION_CONTEXT = new Key();
    /** The transfer reading from the connection, if one runs. */
    public static final Key READ_OPERATION = new Key();
    /** The transfer writing to the connection, if one runs. */
    public static final Key WRITE_OPERATION = new Key();

    /**
     * Holds constants only and cannot be instantiated.
     */
    private OperationContextHolder() {
    }

    public static final class Key {

        /**
         * With a private constructor, the three constants above are the only keys. Key does not
         * override equals, so lookups match by identity.
         */
        private Key() {
        }

        public Object get(EventContext context) {
            return context.getAttribute(this);
        }

        /**
         * The same key works on an EventContext or a Connection, and each overload touches only
         * that object's attributes.
         */
        public void set(EventContext context, Object value) {
            context.setAttribute(this, value);
        }

        /**
         * Remove the value and return it.
         */
        public Object clear(EventContext context) {
            // Returns the removed value, so a caller can take it and drop it from the context in
            // one step.
            return context.removeAttribute(this);
        }

        public Object get(Connection connection) {
            return connection.getAttribute(this);
        }

        public void set(Connection connection, Object value) {
            connection.setAttribute(this, value);
        }

        /**
         * Remove the value and return it.
         */
        public Object clear(Connection connection) {
            return connection.removeAttribute(this);
        }
    }
}
