/*
 * Command with no parameters. It reports NAME as its name and an empty parameter string, and
 * passes itself to an EmptyCommandHandler's onRequest.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.event.EventHandler;

public final class EmptyCommand extends BaseReply {

    // no parameters
    static final String NAME = decodeString(decodeChars(""));


    public EmptyCommand(ConnectionContext src) {
        super(src);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getParametersString() {
        return "";
    }

    /**
     * A handler that is not an EmptyCommandHandler fails with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((EmptyCommandHandler)handler).onRequest(this);
    }





    private static char[] decodeChars(String str){
        char[] buffer = str.toCharArray();
        if (buffer.length == 1){
            // The extra XOR applies only to one-character input.
            buffer[0] ^= 'y';
        }

        return buffer;
    }


    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] buffer){
        for(int i=0, length = buffer.length; i<length; i++){
            char ch = buffer[i];
            int key;
            // The key cycles every five characters, with index i using the key for i % 5.
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 121;
                    break;
            }
            buffer[i] = (char)(ch ^ key);
        }

        return new String(buffer).intern();
    }
}
