/*
 * Represents a command reply that carries a required text plus two optional Long bounds, with null
 * meaning a bound was not given. The constructor checks the bounds before storing them, and
 * getParametersString joins the text and both bounds with decoded separators. Instances dispatch
 * to an EntryHandler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class RangeCommand extends BaseReply {


    private final String text;
    private final Long low;
    private final Long high;
    private static final String[] TEXTS = {decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare(""))};

    /**
     * A given low must lie in the inclusive range 0 to high, and a given high must be at least 0.
     * For example, low 10 with high 20 passes, while low 30 with high 20 fails the range check.
     * TEXTS[3] is the message used by both checks.
     */
    public RangeCommand(ConnectionContext connectionContext, String text, Long low, Long high) {
        super(connectionContext);
        Assert.isValidString(text);
        this.text = text;

        if (low != null) {
            // The high value passed here may be null when only low was supplied.
            Assert.inRangeInclusive(low, 0L, high, TEXTS[3]);
        }

        if (high != null) {
            Assert.greaterOrEqual(high, 0L, TEXTS[3]);
        }

        this.low = low;
        this.high = high;
    }

    public String getText() {
        return text;
    }

    public Long getLow() {
        return low;
    }

    public Long getHigh() {
        return high;
    }

    @Override
    public String getName() {
        return TEXTS[4];
    }

    @Override
    public String getParametersString() {
        // Concatenation renders a null bound as the text "null". The order is TEXTS[0], text,
        // TEXTS[2], low, TEXTS[1], high.
        return TEXTS[0] + text + TEXTS[2] + low + TEXTS[1] + high;
    }

    /**
     * Works only with handlers that implement EntryHandler.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((EntryHandler)eventHandler).visit(this);
    }

    // Turns an encoded string literal into its key-ready character form.
    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // Runs only on one-character arrays. Combined with decode's index-0 key of 43, the
            // overall XOR is 0x2B ^ 0x41 = 0x6A.
            chars[0] ^= 0x41;
        }
        return chars;
    }

    // Restores an encoded string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        int length = chars.length;
        char[] source = chars;
        for (int index = 0; (length = length) > index; index++) {
            char[] target = source;
            int position = index;
            char current = target[position];
            int key;
            // Key choice by position: index 3 uses 61, and index 13 (13 % 5 = 3) uses 61 as well.
            switch (index % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 65;
                    break;
            }
            target[position] = (char) (current ^ key);
        }
        return new String(source).intern();
    }

}
