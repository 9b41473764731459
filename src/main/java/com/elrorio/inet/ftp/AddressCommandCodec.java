/*
 * Reads and writes a BinaryDataMessage as a name token followed by one data token. write emits
 * getName() and then the message bytes turned into text by ByteArrayStringCodec. read checks the
 * first token against getName(), ignoring case, and on a match turns the second token back into a
 * Hostname for the new message. Every CommandIo call gets strings[0], and all three strings
 * entries are built once at class load by decodeChars followed by decodeString.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AddressCommandCodec implements ReplyCodec {

    /**
     * Index 0 goes to every CommandIo call, index 1 is the name and index 2 is the command.
     */
    private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars(""))};


    public String getCommand() {
        return strings[2];
    }

    public String getName() {
        return strings[1];
    }

    public Class getReplyClass() {
        return BinaryDataMessage.class;
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(BaseReply request, OutputStream dest) throws IOException {
        // A request of any other class fails here with ClassCastException before anything is
        // written.
        BinaryDataMessage command = (BinaryDataMessage)request;

        CommandIo.writeToken(getName(), strings[0], false, false, dest);
        // The data token is the only one written with true as the last flag.
        CommandIo.writeToken(ByteArrayStringCodec.encode(command.getData()), strings[0], false, true, dest);
    }

    public BaseReply read(ConnectionContext src, InputStream input) throws IOException {
        // The first token is consumed even when it does not match, so a null result leaves the
        // stream past that token.
        if (!CommandIo.readToken(input, false, strings[0]).equalsIgnoreCase(getName())) {
            return null;
        }

        // Text that ByteArrayStringCodec cannot decode fails here, before any message is built.
        Hostname data = ByteArrayStringCodec.decode(CommandIo.readToken(input, true, strings[0]));

        return new BinaryDataMessage(src, data);
    }





    private static char[] decodeChars(String str){
        char[] buffer = str.toCharArray();
        if (buffer.length == 1){
            // Only a one-character input gets this extra XOR; inputs of any other length pass
            // through unchanged.
            buffer[0] ^= '6';
        }

        return buffer;
    }


    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] buffer){
        for(int i=0, length = buffer.length; i<length; i++){
            char ch = buffer[i];
            int key;
            // The key repeats every five characters, so index 6 uses the same key as index 1.
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 54;
                    break;
            }
            buffer[i] = (char)(ch ^ key);
        }

        // Interning returns the pooled instance, so equal results share one String object.
        return new String(buffer).intern();
    }
}
