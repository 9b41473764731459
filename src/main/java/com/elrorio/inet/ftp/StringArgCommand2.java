package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Command that has a single string argument.
 */
public final class StringArgCommand2 extends BaseReply {

    private final String argument;


    /**
     * Creates an instance attached to the specified context with a specified argument
     *
     * @param src the connection to which the command is sent
     * @param argument the parameter for this command
     */
    public StringArgCommand2(ConnectionContext src, String argument) {
        super(src);
        Assert.isValidString(argument);
        this.argument = argument;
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
        return strings[1];
    }

    @Override
    public String getParametersString() {
        return strings[0] + argument;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((StringArgCommandVisitor) handler).visit(this);
    }

    private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars(""))};



    private static char[] decodeChars(String str){
        char[] buffer = str.toCharArray();
        if (buffer.length == 1){
            buffer[0] ^= '\003';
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
                    key = 13;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 3;
                    break;
            }
            buffer[i] = (char)(ch ^ key);
        }

        return new String(buffer).intern();
    }
}
