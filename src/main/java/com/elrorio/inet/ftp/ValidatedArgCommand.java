/*
 * Command that carries one string argument, which must pass Assert.isValidString when the command
 * is built. Its parameter text is strings[1] followed by the argument, and it passes itself to a
 * ValidatedArgCommandHandler through handleValidatedArg.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ValidatedArgCommand extends BaseReply {

    // string-valued parameter
    private final String argument;



    public ValidatedArgCommand(ConnectionContext src, String argument) {
        super(src);
        // Input that fails validation stops construction, so every built instance holds an
        // argument that passed the check.
        Assert.isValidString(argument);
        this.argument = argument;
    }

    public String getArgument() {
        return argument;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // The argument is appended unchanged after the strings[1] prefix.
        return strings[1] + argument;
    }

    /**
     * A handler that is not a ValidatedArgCommandHandler fails with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ValidatedArgCommandHandler) handler).handleValidatedArg(this);
    }



    private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars(""))};





    private static char[] decodeChars(String str){
        char[] buffer = str.toCharArray();
        if (buffer.length == 1){
            // Only one-character input gets this extra XOR.
            buffer[0] ^= '>';
        }

        return buffer;
    }


    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] buffer){
        for(int i=0, length = buffer.length; i<length; i++){
            char ch = buffer[i];
            int key;
            // The key cycles with i % 5; index 8 shares the key of index 3.
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 62;
                    break;
            }
            buffer[i] = (char)(ch ^ key);
        }

        return new String(buffer).intern();
    }
}
