package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.text.MessageFormat;

/**
 * A localized text, looked up in a context by its code and formatted with its arguments.
 */
public class StringResource {
    private final EventContext context;
    private final String code;
    private final Object[] args;

    /**
     * The arguments given here are used only by toString() without arguments.
     */
    public StringResource(EventContext context, String code, Object... args) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(code);
        this.code = code;
        this.args = args;
    }

    public String toString(Object... arguments) {
        // The text is looked up anew on every call; nothing is cached.
        String text = new GetStringRequest(context, code).getValue();
        // Without arguments the text is returned as is. With arguments it goes through
        // MessageFormat, so a single quote in the text must be doubled, e.g. "{0} items" with 3
        // gives "3 items".
        return arguments.length == 0 ? text : new MessageFormat(text).format(arguments);
    }

    @Override
    public String toString() {
        return toString(args);
    }
}
