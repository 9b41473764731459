/*
 * Event for a file handled by email retrieval. It adds the byte count and a recipient string to
 * the base file-system state. Its constructor takes no success argument and always reports
 * success. Dispatch goes through accept to the nested Handler, and help text is decoded once in
 * the static block.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.net.TransportAddress;

public final class EmailFileRetrievedEvent extends AbstractFileSystemEvent {

    // members

    private final long   bytes;
    private final String recipient;

    // constructor

    public static Resources getHelp() {
        return new Resources(helpText);
    }

    public EmailFileRetrievedEvent(EventContext context, TransportAddress localAddress, TransportAddress remoteAddress, Account account, VirtualFile file, long bytes, String recipient) {
        // Success is fixed at true, so isSuccess always returns true for this type.
        super(context, localAddress, remoteAddress, account, file, true);

        // The byte count is stored as given. No range check is made, so zero or negative values
        // reach handlers unchanged.
        this.bytes     = bytes;
        this.recipient = recipient;
    }

    // accessors

    public long getBytes() {
        return bytes;
    }

    public String getRecipient() {
        return recipient;
    }

    /**
     * Throws ClassCastException when the handler is not EmailFileRetrievedEvent.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    private static final String helpText;

    public static interface Handler extends EventHandler {
        public void handle(EmailFileRetrievedEvent event);
    }

    static {
        // Runs at class initialization, before getHelp can read helpText.
        helpText = decode(toChars(""));
    }

    // xor-decodes an encoded string literal
    private static String decode(final char[] cs) {
        for (int i = 0, length = cs.length; i < length; i++) {
            // The key rotates over five values by index.
            switch (i % 5) {
                case 0:
                    cs[i] ^= 104;
                    break;
                case 1:
                    cs[i] ^= 105;
                    break;
                case 2:
                    cs[i] ^= 31;
                    break;
                case 3:
                    cs[i] ^= 79;
                    break;
                default:
                    cs[i] ^= 124;
                    break;
            }
        }
        return new String(cs).intern();
    }

    // literals shorter than two characters get an extra xor
    private static char[] toChars(String s) {
        char[] input = s.toCharArray();
        
        // The extra xor applies to single-character literals only.
        if (input.length == 1) {
            input[0] ^= 0x7c;
        }

        return input;
    }
}
