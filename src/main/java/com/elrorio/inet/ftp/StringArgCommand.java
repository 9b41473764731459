/*
 * Represents a command reply whose name is supplied per instance, unlike the other commands here,
 * which return a fixed decoded name. Its parameters are the decoded TEXT prefix followed by the
 * argument. Instances dispatch to an ItemHandler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringArgCommand extends BaseReply {


    private final String name;
    private final String argument;
    private static final String TEXT = decode(prepare(""));

    /**
     * Both name and argument are checked for null before they are stored, so the getters and
     * getParametersString never see null values.
     */
    public StringArgCommand(ConnectionContext connectionContext, String name, String argument) {
        super(connectionContext);
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(argument);
        this.argument = argument;
    }

    public String getArgument() {
        return argument;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getParametersString() {
        // For example, an argument "a.txt" gives TEXT followed by "a.txt".
        return TEXT + argument;
    }

    /**
     * The handler must implement ItemHandler, or the cast throws.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((ItemHandler)eventHandler).visit(this);
    }

    // Turns an encoded string literal into its key-ready character form.
    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // Single-character arrays only. Together with decode's index-0 key of 26, the overall
            // XOR is 0x1A ^ 0x12 = 0x08.
            chars[0] ^= 0x12;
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
            // Key choice example: index 2 gives key 49, and index 12 (12 % 5 = 2) gives the same
            // key.
            switch (index % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 18;
                    break;
            }
            target[position] = (char) (current ^ key);
        }
        return new String(source).intern();
    }
}
