/*
 * Web message for renaming one path. The source and the target both come from request parameters,
 * each with a supplied default, and getParametersString formats them into a template. Four
 * constants built at class load hold the source parameter name, the target parameter name, the
 * template and the message name, in that index order.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventHandler;

public class RenameMsg extends WebHttpMsg {
    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    public RenameMsg(RequestContext requestContext, ResponseContext resultContext) {
        super(requestContext, resultContext);
    }

    public String getSource() {
        return requestContext.getParameter(strings[0], "");
    }

    public String getTarget() {
        return requestContext.getParameter(strings[1], "");
    }

    @Override
    public String getName() {
        return strings[3];
    }

    @Override
    public String getParametersString() {
        boolean flipped = ListMsg.flipped;

        // Fills the template with the source first and the target second, so the template's
        // placeholders must follow that order.
        String string = String.format(strings[2], getSource(), getTarget());

        // While AbstractEvent.flipped is set, each call sets ListMsg.flipped to the inverse of the
        // value read on entry. So formatting this message changes state that DeleteMsg and MoveMsg
        // read.
        if (AbstractEvent.flipped) {
            ListMsg.flipped = !flipped;
        }

        return string;
    }

    /**
     * Throws ClassCastException if the handler is not a RenameMsg.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Applies one extra XOR only to a single-character input; others pass through unchanged.
     */
    private static char[] toChars(String string) {
        char[] buffer = string.toCharArray();
        if (buffer.length == 1) {
            buffer[0] ^= 0x27;
        }
        return buffer;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(char[] buffer) {
        // The index advances at the bottom of the loop, and the key cycles through five values by
        // i % 5.
        for (int i = 0, il = buffer.length; i<il;) {
            switch (i % 5) {
                case 0: buffer[i] ^= 'm' ^ 'h'; break;
                case 1: buffer[i] ^= 85; break;
                case 2: buffer[i] ^= 'A' ^ 'M';  break;
                case 3: buffer[i] ^= 74; break;
                default: buffer[i] ^= 39; break;
            }
            i++;
        }
        return intern(new String(buffer));
    }

    private static String intern(String string) {
        return string.intern();
    }

    /**
     * Implemented by whatever performs renames; accept routes each RenameMsg here.
     */
    public interface Handler extends EventHandler {
        public void handle(RenameMsg msg);
    }
}
