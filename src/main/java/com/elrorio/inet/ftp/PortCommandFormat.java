/*
 * Reads and writes TextItem replies as two tokens through CommandIo: a name that identifies the
 * reply, then the text. read returns null when the first token does not match getName, which tells
 * the caller that this codec does not apply to the stream. The class holds no per-connection
 * state, so one instance can serve every connection.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PortCommandFormat implements ReplyCodec {

    public String getName() {
        return strings[2];
    }

    public Class getReplyClass() {
        return TextItem.class;
    }

    public String getCommand() {
        return strings[1];
    }

    public boolean isMultiline() {
        return true;
    }

    /**
     * The cast fails for anything other than a TextItem; the name and the text are written with
     * the same delimiter, and only the second call sets the final flag.
     */
    public void write(BaseReply reply, OutputStream stream) throws IOException {
        TextItem item = (TextItem)reply;
        CommandIo.writeToken(getName(), strings[0], false, false, stream);
        CommandIo.writeToken(item.getText(), strings[0], false, true, stream);
    }

    public BaseReply read(ConnectionContext ctx, InputStream stream) throws IOException {
        // The token is compared with getName case-insensitively, so any case variant of the name
        // is accepted.
        String code = CommandIo.readToken(stream, false, strings[0]);
        if (!code.equalsIgnoreCase(getName())) {
            // Returning null after the first token has been consumed leaves the stream past that
            // token.
            return null;
        }
        // Unlike the first read, this call passes true, and its result becomes the reply text.
        String text = CommandIo.readToken(stream, true, strings[0]);
        return new TextItem(ctx, text);
    }
    
    private static final String[] strings = new String[]{
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars(""))
    };
        
        /**
         * A one-character string has that character XORed with this class's constant; other
         * lengths pass through unchanged.
         */
        private static char[] xorChars(String str) {
            char[] arr$ = str.toCharArray();
            if (arr$.length  == 1) {
                arr$[0] ^= ((char)0x7b);
            }
            return arr$;
        }
        
        /**
         * XORs each character with one of five constants chosen by index modulo 5, then interns
         * the result.
         */
        private static String decodeString(char[] arr$) {
            int length$ = arr$.length;
            int i$ = 0;
            for (; i$ < length$; i$++) {
                arr$[i$] ^= ((i$ % 5) == 0) ? ((char)0x49) :
                            ((i$ % 5) == 1) ? ((char)0x33) :
                            ((i$ % 5) == 2) ? ((char)0x48) :
                            ((i$ % 5) == 3) ? ((char)0x57) :
                            ((char)0x7b);
            }
            return new String(arr$).intern();
        }
        
}
