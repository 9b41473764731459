package com.elrorio.inet.ftp;

import com.elrorio.inet.ftp.session.ConnectionType;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Event dispatched to {@link ResultEventListener}s so that one of them
 * provides a {@link FtpTransferTask} for the given session and argument.
 */
public class ResultEvent extends AbstractEvent {

    private final ConnectionType source;
    private final String argument;
    private FtpTransferTask result;
    private static final String[] strings = new String[]{
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    public ResultEvent(EventContext eventContext,
            ConnectionType s,
            String arg) {
        super(eventContext);
        Assert.notNull(s);
        source = s;
        Assert.notNull(arg);
        argument = arg;
    }

    /**
     * Returns the session.
     *
     * @return the session
     */
    public ConnectionType getSource() {
        return source;
    }

    /**
     * Returns the argument.
     *
     * @return the argument
     */
    public String getArgument() {
        return argument;
    }

    /**
     * Returns the transfer task provided by a handler.
     *
     * @return the transfer task, or null if none has been provided
     */
    public FtpTransferTask getResult() {
        return result;
    }

    /**
     * Sets the transfer task and marks this event as handled.
     *
     * @param value the transfer task
     */
    public void setResult(FtpTransferTask value) {
        Assert.notNull(value);
        result = value;
        setHandled();
    }

    /**
     * Dispatches event to registered {@link ResultEventListener}s.
     *
     * @return this
     * @throws HandleException if handling fails or no handler handled the event
     * @see ResultEventListener
     */
    public ResultEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    public String toString() {
        return strings[1] + source + strings[2] + argument + '\'' +
               strings[0] + result + strings[3] + super.toString();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ResultListener) handler).handle(this);
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (1 == chars.length) {
            chars[0] ^= 60;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int charsCount = chars.length;
        for (int i = 0; i < charsCount; i++) {
            chars[i] ^= (char) (i % 5)
                    == 2 ? '^'
                    : (char) (i % 5)
                    == 3 ? '3'
                    : (char) (i % 5)
                    == 4 ? '<'
                    : (char) (i % 5)
                    == 0 ? 'y'
                    : (char) (i % 5)
                    == 1 ? 'x'
                    : '\001';
        }
        return (new String(chars)).intern();
    }

}
