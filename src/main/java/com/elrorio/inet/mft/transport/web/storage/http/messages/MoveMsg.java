/*
 * Web message for moving several source paths to one destination. The sources come from
 * getPathes() in WebHttpMsg, and the destination comes from a request parameter with a supplied
 * default. getParametersString formats both into a template. isValid lets a StorageValidator work
 * on the message's result and reports whether that result is a success.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.StorageValidator;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventHandler;

import java.util.Arrays;

public class MoveMsg extends WebHttpMsg {
    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    public MoveMsg(RequestContext requestContext, ResponseContext resultContext) {
        super(requestContext, resultContext);
    }

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public String getParametersString() {
        boolean flipped = ListMsg.flipped;

        // Arrays.toString renders the sources as one bracketed, comma-separated string, or the
        // text null for a null array: sources /a and /b become [/a, /b].
        String string = String.format(strings[1], Arrays.toString(getSources()), getDestination());

        // Formatting has a side effect: while ListMsg.flipped is set, each call inverts
        // AbstractEvent.flipped, which RenameMsg reads.
        if (flipped) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }

        return string;
    }

    /**
     * Returns the same array as getPathes(), not a separate copy.
     */
    public String[] getSources() {
        return getPathes();
    }

    public String getDestination() {
        return requestContext.getParameter(strings[0], "");
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Passes the message's own result to the validator before reading isSuccess, so the returned
     * flag reflects whatever the validator recorded there.
     */
    public boolean isValid(StorageValidator validator) {
        validator.validate(this, getResult());

        return getResult().isSuccess();
    }

    /**
     * Applies one extra XOR only to a single-character input; others pass through unchanged.
     */
    private static char[] toChars(String string) {
        char[] buffer = string.toCharArray();
        if (buffer.length == 1) {
            buffer[0] ^= 0x52;
        }
        return buffer;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(char[] buffer) {
        for (int i = 0, il = buffer.length; i<il;) {
            switch (i % 5) {
                case 0: buffer[i] ^= 6; break;
                case 1: buffer[i] ^= 109; break;
                case 2: buffer[i] ^= 1;  break;
                case 3: buffer[i] ^= 60; break;
                default: buffer[i] ^= 'd' ^ '6'; break;
            }
            i++;
        }
        return intern(new String(buffer));
    }

    private static String intern(String string) {
        return string.intern();
    }

    /**
     * Implemented by whatever performs moves; accept routes each MoveMsg here.
     */
    public interface Handler extends EventHandler {
        public void handle(MoveMsg msg);
    }
}
