/*
 * Reads and writes an EmptyMessage as its name token alone. write requires the request's class to
 * equal getReplyClass() exactly, with strings[1] as the message, and then emits getName() with
 * strings[0]. read reads one token with true as its second flag, unlike the sibling codecs, and
 * returns a new EmptyMessage only when that token matches getName(), ignoring case.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ReverseCommandCodec implements ReplyCodec {

    private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars(""))};


    public String getCommand() {
        return strings[2];
    }

    public String getName() {
        return strings[3];
    }

    public Class getReplyClass() {
        return EmptyMessage.class;
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(BaseReply request, OutputStream dest) throws IOException {
        // Exact class equality, so a subclass of EmptyMessage is rejected here.
        Assert.areEqual(request.getClass(), getReplyClass(), strings[1]);

        CommandIo.writeToken(getName(), strings[0], false, false, dest);
    }

    public BaseReply read(ConnectionContext src, InputStream input) throws IOException {
        // The token is consumed before the check, so a null result leaves the stream past it.
        if (!CommandIo.readToken(input, true, strings[0]).equalsIgnoreCase(getName())) {
            return null;
        }

        return new EmptyMessage(src);
    }


    private static char[] decodeChars(String str){
        char[] buffer = str.toCharArray();
        if (buffer.length == 1){
            // Only one-character input is XORed here.
            buffer[0] ^= '\f';
        }

        return buffer;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] buffer){
        for(int i=0, length = buffer.length; i<length; i++){
            char ch = buffer[i];
            int key;
            // The key cycles with i % 5, so index 9 uses the same key as index 4.
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 12;
                    break;
            }
            buffer[i] = (char)(ch ^ key);
        }

        return new String(buffer).intern();
    }
}
