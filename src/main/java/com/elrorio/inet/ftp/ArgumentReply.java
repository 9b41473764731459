package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;

/**
 * A command or reply with one argument, which is also its parameters string.
 */
abstract class ArgumentReply extends BaseReply {
    private final String argument;

    ArgumentReply(ConnectionContext context, String argument) {
        super(context);
        this.argument = argument;
    }

    public String getArgument() {
        return argument;
    }

    @Override
    public String getParametersString() {
        // String.valueOf turns a null argument into the text "null" instead of throwing.
        return String.valueOf(argument);
    }
}
