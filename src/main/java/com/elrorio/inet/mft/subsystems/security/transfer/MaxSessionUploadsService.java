/*
 * Holds one non-negative int limit and, while started, answers every RangeRequest on its event
 * context by setting the request's offset to that value. Start logs and then attaches the handler,
 * stop detaches before logging, and dispose only logs. All text, including the logger name, comes
 * from a seven-entry table built once at class load.
 */
package com.elrorio.inet.mft.subsystems.security.transfer;

import com.elrorio.inet.RangeRequest;
import com.elrorio.inet.RangeRequestHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MaxSessionUploadsService extends AbstractService<EventContext> implements RangeRequestHandler {

    private static final String[] messages = new String[] {
        decode(toChars(""))
            , decode(toChars(""))
            , decode(toChars(""))
            , decode(toChars(""))
            , decode(toChars(""))
            , decode(toChars(""))
            , decode(toChars(""))
    };

    /**
     * Fixed at construction; applied to every range request and shown by toString.
     */
    private final int value;
    private final Logger logger;

    public MaxSessionUploadsService(int value) {
        // Checked against 0 before any field is assigned, with messages[1] as the failure text.
        Assert.greaterOrEqual(value, 0L, messages[1]);
        this.value = value;
        logger = Logger.getLogger(messages[0]);
        logServiceCreated();
    }

    /**
     * Overwrites whatever offset the request carried; the existing value is not compared.
     */
    public void handle(RangeRequest request, EventContext context) throws Request.RequestException {
        request.setOffset(value);
    }

    @Override
    public String toString() {
        return messages[3] + value + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        logServiceStarted();
        attach();
    }

    @Override
    protected void actualStop() {
        detach();
        logServiceStopped();
    }

    @Override
    protected void actualDispose() {
        logServiceDisposed();
    }

    protected void attach() {
        context.attach(this, RangeRequest.class);
    }

    protected void detach() {
        context.detach(this, RangeRequest.class);
    }

    private void logServiceCreated() {
        // Each isLoggable guard skips building the message when that level is off, which matters
        // where String.format runs.
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, messages[4]);
    }

    private void logServiceStarted() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, String.format(messages[2], context.getName()));
        // At CONFIG the full toString, including the limit, is logged as well.
        if (logger.isLoggable(Level.CONFIG))
            logger.log(Level.CONFIG, toString());
    }

    private void logServiceStopped() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, String.format(messages[5], context.getName()));
    }

    private void logServiceDisposed() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, messages[6]);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input is XORed with 0x44 here and again with 122 in decode, a net XOR of
        // 0x44 ^ 122 = 62.
        if (chars.length == 1) {
            chars[0] ^= 0x44;
        }
        return chars;
    }

    // XOR-decodes an embedded string constant
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Keys cycle through five values by index, so index 9 takes 9 % 5 = 4 and key 68.
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
