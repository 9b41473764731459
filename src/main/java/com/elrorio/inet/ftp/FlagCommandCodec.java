/*
 * Reads and writes a NoArgCommandAlt, which is encoded as its name token alone. write first
 * requires the request's class to equal getReplyClass() exactly, so subclasses are rejected, and
 * then emits getName(). read compares the next token with getName(), ignoring case, and builds a
 * new command only on a match. strings[2] is passed to both CommandIo calls and strings[3] is the
 * assertion message.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FlagCommandCodec implements ReplyCodec {

    private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars(""))};


    public String getCommand() {
        return strings[0];
    }

    public String getName() {
        return strings[1];
    }

    public Class getReplyClass() {
        return NoArgCommandAlt.class;
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(BaseReply request, OutputStream dest) throws IOException {
        // Exact class equality, so any other BaseReply fails here before any output is written.
        Assert.areEqual(request.getClass(), getReplyClass(), strings[3]);
        CommandIo.writeToken(getName(), strings[2], false, false, dest);
    }

    public BaseReply read(ConnectionContext src, InputStream input) throws IOException {
        // The token is consumed whether or not it matches; null tells the caller this codec does
        // not apply.
        if (!CommandIo.readToken(input, false, strings[2]).equalsIgnoreCase(getName())) {
            return null;
        }

        return new NoArgCommandAlt(src);
    }




    private static char[] decodeChars(String str){
        char[] buffer = str.toCharArray();
        if (buffer.length == 1){
            // Only one-character input gets this extra XOR.
            buffer[0] ^= '\"';
        }

        return buffer;
    }


    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] buffer){
        for(int i=0, length = buffer.length; i<length; i++){
            char ch = buffer[i];
            int key;
            // Keys repeat every five characters, so index 5 uses the same key as index 0.
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 34;
                    break;
            }
            buffer[i] = (char)(ch ^ key);
        }

        return new String(buffer).intern();
    }
}
