/*
 * Two codecs for commands made of a name and one path argument: the outer one maps ValueCommand4,
 * the nested PathReplyCodec maps PathCommand. Each writes the name token then the path token with
 * the same delimiter, and reads by taking the first token, returning null unless it equals the
 * name ignoring case, then reading the rest as the path. Each class keeps its own string table,
 * filled when that class loads; inside the nested class its own strings field hides the outer one.
 * Only the nested codec reports multiline and replaces a null path with an empty string.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PathCommandCodec implements ReplyCodec {
    
    /**
     * strings[0] is the delimiter, [1] the name and [2] the command.
     */
    private static final String[] strings;
    
    public String getName() {
        return strings[1];
    }
    
    public Class getReplyClass() {
        return ValueCommand4.class;
    }
    
    public String getCommand() {
        return strings[2];
    }
    
    public boolean isMultiline() {
        return false;
    }
    
    public void write(BaseReply reply, OutputStream os) throws IOException {
        // No class check runs here, so a reply of another type fails with ClassCastException.
        ValueCommand4 r = (ValueCommand4) reply;
        CommandIo.writeToken(getName(), strings[0], false, false, os);
        CommandIo.writeToken(r.getValue(), strings[0], false, true, os);
    }
    
    public BaseReply read(ConnectionContext context, InputStream is) throws IOException {
        String actualName = CommandIo.readToken(is, false, strings[0]);
        
        if(!actualName.equalsIgnoreCase(getName())) {
            return null;
        }
        
        String path = CommandIo.readToken(is, true, strings[0]);
        // The path token goes to ValueCommand4 as read, with no null substitution.
        return new ValueCommand4(context, path);
    }
    
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input gets its char XORed with 0x35 before the keyed pass.
        if (chars.length == 1)
            chars[0] ^= 0x35;
        return chars;
    }
    
    // reverses the XOR encoding of the string constants
    private static String decodeString(char[] data)
    {
        int size = data.length;
        char[] key = {0x0016,0x0064,0x004A,0x0053,0x0035};
        for(int i = 0; i < size; i++) {
            // Index 5 wraps to key[0], and the array is changed in place.
            data[i] ^= key[i % key.length];
        }
        return new String(data).intern();
    }
    
    static
    {
        String[] s = new String[3];
        s[0] = decodeString(decodeChars(""));
        s[1] = decodeString(decodeChars(""));
        s[2] = decodeString(decodeChars(""));
        strings = s;
    }

    /**
     * The codec of {@link PathCommand} replies.
     */
    public static final class PathReplyCodec implements ReplyCodec {
        /**
         * {@inheritDoc}
         */
        public String getName() {
            // Name and command use indices 2 and 1 of the nested table, the reverse of the outer
            // codec's own table.
            return strings[2];
        }

        /**
         * {@inheritDoc}
         */
        public Class getReplyClass() {
            return PathCommand.class;
        }

        /**
         * {@inheritDoc}
         */
        public String getCommand() {
            return strings[1];
        }

        /**
         * {@inheritDoc}
         */
        public void write(BaseReply reply, OutputStream out) throws IOException {
            // A non-PathCommand reply throws ClassCastException at this cast.
            PathCommand refs = (PathCommand) reply;

            CommandIo.writeToken(getName(), strings[0], false, false, out);
            CommandIo.writeToken(refs.getPath(), strings[0], false, true, out);
        }

        /**
         * {@inheritDoc}
         */
        public boolean isMultiline() {
            return true;
        }

        /**
         * {@inheritDoc}
         */
        public BaseReply read(ConnectionContext context, InputStream in) throws IOException {
            String word = CommandIo.readToken(in, false, strings[0]);

            if (!word.equalsIgnoreCase(getName())) {
                return null;
            }

            String path = CommandIo.readToken(in, true, strings[0]);

            // Substituting an empty string means a PathCommand never holds a null path, for
            // example when no argument follows the name.
            return new PathCommand(context, (path != null) ? path : "");
        }
        /**
         * Filled in element order when the nested class initializes, which does not happen merely
         * because the outer class loaded.
         */
        private static final String[] strings = { xorDecode(toKeyChars("")), xorDecode(toKeyChars("")), xorDecode(toKeyChars("")), };
        private static char[] toKeyChars(String str) {
            char[] ca = str.toCharArray();
            // Only a one-character input gets its char XORed with 0x3b.
            if (ca.length == 1) ca[0] ^= 0x3b;
            return ca;
        }
        private static String xorDecode(final char[] inArr) {
            for (int i = 0, len = inArr.length; i < len; i++) {
                int magicNum;
                // The switch gives the same five-step cycle as the array keys elsewhere, so index
                // 7 takes case 2.
                switch (i % 5) {
                    case 0:
                        magicNum = 0x72;
                        break;
                    case 1:
                        magicNum = 0x0c;
                        break;
                    case 2:
                        magicNum = 0x4f;
                        break;
                    case 3:
                        magicNum = 0x03;
                        break;
                    default:
                        magicNum = 0x3b;
                }
                inArr[i] ^= magicNum;
            }
            return new String(inArr).intern();
        }
    }
}
