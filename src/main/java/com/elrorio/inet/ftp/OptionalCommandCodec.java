/*
 * Reads and writes a NoArgCommand as its name token alone, and unlike the sibling codecs it
 * reports itself as single-line. write first requires an exact class match, with strings[2] as the
 * assertion message, and then emits getName(). read compares the next token with getName(),
 * ignoring case, and returns a new command only when they match. Both CommandIo calls are given
 * strings[1].
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class OptionalCommandCodec implements ReplyCodec {

    private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public String getName() {
        return strings[0];
    }

    public Class getReplyClass() {
        return NoArgCommand.class;
    }

    public String getCommand() {
        return strings[3];
    }

    public boolean isMultiline() {
        // The only codec here that returns false.
        return false;
    }

    public void write(BaseReply request, OutputStream dest) throws IOException {
        // A subclass or any other reply type fails this exact-class check.
        Assert.areEqual(request.getClass(), getReplyClass(), strings[2]);
        CommandIo.writeToken(getName(), strings[1], false, false, dest);
    }

    public BaseReply read(ConnectionContext src, InputStream input) throws IOException {
        // The token is read before the comparison, so a null result has still consumed it.
        if (!CommandIo.readToken(input, false, strings[1]).equalsIgnoreCase(getName())) {
            return null;
        }

        return new NoArgCommand(src);
    }



    private static char[] decodeChars(String str){
        char[] buffer = str.toCharArray();
        if (buffer.length == 1){
            // One-character input alone gets this extra XOR.
            buffer[0] ^= 'K';
        }

        return buffer;
    }


    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] buffer){
        for(int i=0, length = buffer.length; i<length; i++){
            char ch = buffer[i];
            int key;
            // Index i takes the key for i % 5; index 7 therefore shares the key of index 2.
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 75;
                    break;
            }
            buffer[i] = (char)(ch ^ key);
        }

        return new String(buffer).intern();
    }
}
