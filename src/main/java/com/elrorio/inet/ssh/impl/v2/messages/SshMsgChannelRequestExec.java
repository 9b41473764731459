/*
 * Exec channel request that carries a command line as a String and builds on the base request
 * text. The nested Codec writes and reads only the command line, while the channel number and
 * want-reply flag reach restoreMessage as arguments from its caller. accept casts the handler to
 * Handler, so an event handler that does not implement it fails with ClassCastException.
 * TYPE_STRING, TYPE and separator are all set in one static block, with TYPE produced by encoding
 * TYPE_STRING through StringTools.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelRequestSubAssembler;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.io.primitive.IntStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelRequestExec extends SshMsgChannelRequest {

    public static final String TYPE_STRING;
    public static final byte[] TYPE;

    /**
     * Public and final; Codec.storeMessage reads it directly rather than through a getter.
     */
    public final String commandLine;

    public SshMsgChannelRequestExec(ConnectionContext connectionContext, long recipientChannel, boolean wantReply, String commandLine) {
        // The static TYPE is passed as the type bytes, so every instance shares one array.
        super(connectionContext, recipientChannel, TYPE, wantReply);
        Assert.notNull(commandLine);
        this.commandLine = commandLine;
    }

    @Override
    public String getParametersString() {
        // Adds the command line after the base fields, joined by separator.
        return super.getParametersString() + separator + commandLine;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    private static final String separator;
    static {
        // TYPE_STRING must be assigned before the next line, because TYPE is derived from it.
        TYPE_STRING = decode(prepare(""));
        TYPE = StringTools.encode(TYPE_STRING, decode(prepare("")));
        separator = decode(prepare(""));
    }

    private static char[] prepare(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 19 << 2;
        }
        return chars;
    }

    private static String decode(final char[] chars) {
        char[] result = chars;
        final char[] table = { 67, 37, 78, 106, 76 };
        for (int i = 0, len = chars.length; i < len; i++) {
            result[i] ^= table[i % table.length];
        }
        return new String(result).intern();
    }

    public interface Handler extends EventHandler {
        void handle(SshMsgChannelRequestExec msgChannelRequestExec);
    }

    /**
     * Encodes and decodes only the exec-specific payload; the shared fields are handled by whoever
     * calls it.
     */
    public static class Codec implements SshMsgChannelRequestSubAssembler {

        public String getType() {
            // Returns a label from this nested class's own table, separate from the outer class's
            // TYPE_STRING.
            return strings[0];
        }

        public Class[] getMessageClasses() {
            return new Class[]{SshMsgChannelRequestExec.class};
        }

        public void storeMessage(final SshMsg sshMsg, final OutputStream outputStream) throws IOException {
            // Casts without a check, so passing another SshMsg subclass throws ClassCastException;
            // the same strings[1] is used here and in restoreMessage, which keeps the written and
            // read forms in step.
            IntStringCodec.writeBigEndianValue(((SshMsgChannelRequestExec) sshMsg).commandLine, strings[1], outputStream);
        }

        public SshMsg restoreMessage(final ConnectionContext context, final long recipientChannel, final boolean wantReply, final InputStream inputStream) throws IOException {
            final String commandLine = IntStringCodec.readBigEndianValue(strings[1], inputStream);
            // The constructor rejects a null command line, so the value read must be non-null for
            // this to succeed.
            return new SshMsgChannelRequestExec(context, recipientChannel, wantReply, commandLine);
        }

        private static final String[] strings;
        static {
            strings = new String[]{
                    decode(prepare("")),
                    decode(prepare(""))
            };
        }

        private static char[] prepare(final String s) {
            final char[] chars = s.toCharArray();
            // A one-char input is XORed once before the table pass; other lengths go straight to
            // decode.
            if (chars.length == 1) {
                chars[0] ^= 0x5f;
            }
            return chars;
        }

        private static String decode(final char[] chars) {
            char[] result = chars;
            final char[] table = { 89, 8, 114, 38, 95 };
            for (int i = 0, len = chars.length; i < len; i++) {
                // Index 5 wraps to table[0]; decode overwrites the array it is given, which
                // prepare supplies fresh.
                result[i] ^= table[i % table.length];
            }
            return new String(result).intern();
        }
    }
}
