package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.event.EventHandler;

/**
 * A reply with a text and up to two numbers.
 */
public final class TextValuesItem extends BaseReply {
    private final String text;
    private final Long firstValue;
    private final Long secondValue;

    /**
     * Either value may be null. TextValuesCodec leaves the first one null when only one number is
     * read.
     */
    public TextValuesItem(ConnectionContext context, String text, Long firstValue, Long secondValue) {
        super(context);
        this.text = text;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    public String getText() {
        return text;
    }

    public Long getFirstValue() {
        return firstValue;
    }

    public Long getSecondValue() {
        return secondValue;
    }

    @Override
    public String getName() {
        // A new codec is created on each call, so this name always matches the one the codec
        // writes and compares.
        return new TextValuesCodec().getName();
    }

    @Override
    public String getParametersString() {
        // String.valueOf keeps nulls printable: text "a", 5 and null give "a 5 null".
        return String.valueOf(text) + " " + String.valueOf(firstValue) + " " + String.valueOf(secondValue);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((TextValuesListener) handler).handle(this);
    }
}
