/*
 * Represents the SSH debug message (type 4) as an immutable value with a display flag, a message
 * text and a language tag. It has two read paths. readFrom(InputStream) decodes the two strings
 * with charsets named in the static strings table, and readFrom(SshReader) lets the reader turn
 * bytes into text. Each writeTo overload writes the base class part first and then the same three
 * fields in the same order, so each write path matches a read path. accept passes the message to a
 * dispatcher's debug handler.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgDebug
    extends Message
    implements TransportDispatchable
{

    //~ Static fields/initializers ---------------------------------------------

    public static final int TYPE = 4;

    //~ Instance fields --------------------------------------------------------

    private final boolean alwaysDisplay;
    /**
     * Never null, because the constructor asserts on both strings before storing them.
     */
    private final String message;
    private final String languageTag;

    //~ Static methods ---------------------------------------------------------

    public static SshMsgDebug readFrom(InputStream in)
                               throws IOException
    {
        Assert.notNull(in);

        // Fields are read in wire order: the boolean, then the message, then the language tag. The
        // writers use this same order.
        boolean alwaysDisplay = SshBoolean.readBooleanFrom(in);
        // The message bytes are decoded with the charset named by strings[1] and the tag with
        // strings[0]. writeTo(OutputStream) encodes with the same pair, so text round-trips only
        // while the two sides keep that pairing.
        String message = new String(SshString.readValue(in),
                                    strings[1]); //NON-NLS
        String languageTag = new String(SshString.readValue(in),
                                        strings[0]); //NON-NLS

        return new SshMsgDebug(alwaysDisplay,
                               message,
                               languageTag);
    }

    /**
     * Uses the same layout as the stream variant, but the SshReader decides how each string's
     * bytes become text. The result is typed as the general Message.
     */
    public static Message readFrom(SshReader reader) throws IOException {
            Assert.notNull(reader);

            boolean alwaysDisplay = reader.readBoolean();
            String message = reader.readString();
            String languageTag = reader.readString();

            return new SshMsgDebug(alwaysDisplay,
                                   message,
                                   languageTag);
    }

     public SshMsgDebug(boolean alwaysDisplay, String message,
                       String languageTag)
{
        super(TYPE);

        // Null strings are refused here, so writeTo and toString can call methods on them without
        // further checks.
        Assert.notNull(message);
        Assert.notNull(languageTag);

        this.alwaysDisplay = alwaysDisplay;
        this.message = message;
        this.languageTag = languageTag;
    }

    //~ Methods ----------------------------------------------------------------

    public boolean getAlwaysDisplay()
    {
        return alwaysDisplay;
    }

    public String getMessage()
    {
        return message;
    }

    public String getLanguageTag()
    {
        return languageTag;
    }

    public void writeTo(OutputStream out)
                 throws IOException
    {
        // The base class output must come first, and the fields then follow in the order
        // readFrom(InputStream) expects.
        super.writeTo(out);

        SshBoolean.writeBooleanTo(alwaysDisplay,
                                  out);
        // getBytes with a charset name throws UnsupportedEncodingException, an IOException, when
        // the name is not a known charset.
        SshString.writeValue(message.getBytes(strings[1]),
                             out);
        SshString.writeValue(languageTag.getBytes(strings[0]),
                             out);
    }

    /**
     * The writer variant keeps the same field order as the stream variant, and the writer chooses
     * how each string is encoded.
     */
    public void writeTo(SshWriter in) throws IOException {
        super.writeTo(in);

        in.writeBoolean(alwaysDisplay);
        in.writeString(message);
        in.writeString(languageTag);
    }

    /**
     * The dispatcher's debug handler receives this message, and its boolean result is returned
     * unchanged.
     */
    public boolean accept(TransportMessageDispatcher tmd) {
        return tmd.onSshMsgDebug(this);
    }

    public String toString()
    {
        // Each field value is preceded by a label taken by index from the strings table.
        StringBuffer result = new StringBuffer();

        result.append(strings[2]); //NON-NLS
        result.append(strings[4]) //NON-NLS
            .append(alwaysDisplay);
        result.append(strings[3]) //NON-NLS
            .append(message);
        result.append(strings[5]) //NON-NLS
            .append(languageTag).append(""); //NON-NLS

        return result.toString();
    }

///CLOVER:OFF

    private static final String[] strings;

    static {
         // Built once at class load. readFrom, writeTo and toString pick entries by position, so
         // the index order matters.
         strings = new String[] {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};
    }

    /**
     * Returns the characters of s. Only a one-character input is altered, by XOR with 6.
     */
    private static char[] toChars(final String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 6;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal in place
    private static String decode(final char s[]) {
        char[] decode = s;
        for (int i = 0; i < decode.length; i++) {
            // The XOR key is chosen by position modulo 5, so it repeats every five characters.
            // Applying the same XOR again restores the input.
            decode[i] ^= (short)(i % 5 == 0 ? 'B' : i % 5 == 1 ? '\016' : i % 5 == 2 ? 't' : i % 5 == 3 ? 'Z' : '\006');
        }
        // Interning makes equal results share one String instance.
        return new String(decode).intern();
    }

///CLOVER:ON
}
