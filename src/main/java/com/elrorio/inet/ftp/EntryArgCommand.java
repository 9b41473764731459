/*
 * Represents a command reply that carries an Entry2. Its parameters are a fixed prefix followed by
 * HostPortCodec's formatting of that entry. Instances dispatch to a FileInfoHandler. The two text
 * constants are decoded once at class load.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class EntryArgCommand extends BaseReply {


    private final Entry2 entry;
    /**
     * Index 0 is the command name and index 1 is the prefix placed before the formatted entry.
     */
    private static final String[] TEXTS = {decode(prepare("")), decode(prepare(""))};

    public EntryArgCommand(ConnectionContext connectionContext, Entry2 entry) {
        super(connectionContext);
        // A null entry is rejected here, so getParametersString can format the entry without
        // checking it.
        Assert.notNull(entry);
        this.entry = entry;
    }

    public Entry2 getEntry() {
        return entry;
    }

    @Override
    public String getName() {
        return TEXTS[0];
    }

    @Override
    public String getParametersString() {
        // The entry is formatted again on every call; nothing is cached.
        return TEXTS[1] + HostPortCodec.format(entry);
    }

    /**
     * Works only for handlers that implement FileInfoHandler; any other handler makes the cast
     * throw.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((FileInfoHandler) eventHandler).visit(this);
    }

    // Turns an encoded string literal into its key-ready character form.
    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // This runs only for single-character arrays. Combined with decode's index-0 key of
            // 81, it leaves 0x51 ^ 0x4e = 0x1F applied overall.
            chars[0] ^= 0x4e;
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
            // Key choice by position: index 3 gives key 110, and index 8 (8 % 5 = 3) gets the same
            // key.
            switch (index % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 78;
                    break;
            }
            target[position] = (char) (current ^ key);
        }
        return new String(source).intern();
    }

}
