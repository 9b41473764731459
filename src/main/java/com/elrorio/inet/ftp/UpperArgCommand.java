package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Command that has a single string argument.
 */
public final class UpperArgCommand extends BaseReply {

    private final String argument;

    /**
     * Creates an instance attached to the specified context with a specified argument
     *
     * @param context the connection to which the command is sent
     * @param argument    the argument for the command; stored in upper case
     */
    public UpperArgCommand(ConnectionContext context, String argument) {
        super(context);
        Assert.notNull(argument);
        this.argument = argument.toUpperCase();
    }

    /**
     * Returns the value passed to this command
     *
     * @return the argument of this command
     */
    public String getArgument() {
        return argument;
    }


    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        return strings[1] + argument;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((UpperArgCommandVisitor) handler).visit(this);
    }

    private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars(""))};



    private static char[] decodeChars(String str){
        char[] buffer = str.toCharArray();
        if (buffer.length == 1){
            buffer[0] ^= 'g';
        }

        return buffer;
    }


    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] buffer){
        for(int i=0, length = buffer.length; i<length; i++){
            char ch = buffer[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 103;
                    break;
            }
            buffer[i] = (char)(ch ^ key);
        }

        return new String(buffer).intern();
    }
}
