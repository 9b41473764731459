/*
 * Holds a user-authentication banner as two raw byte arrays, a message and a tag, both of which
 * must be non-null. The String constructor and both string getters pass the same strings[3] entry
 * to StringTools, so text encoded on the way in is decoded the same way on the way out. getName
 * and getParametersString build display text from the static strings table, and accept passes the
 * message to the nested Handler by casting.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * SSH_MSG_USERAUTH_BANNER message.
 */
public final class SshMsgUserauthBanner extends SshMsg {
    private final byte[] message;
    private final byte[] tag;

    /**
     * Built once when the class loads; each entry goes through toChars and then xorDecode.
     */
    private static final String[] strings = new String[] { xorDecode(toChars("")),  xorDecode(toChars("")),  xorDecode(toChars("")),  xorDecode(toChars("")),  xorDecode(toChars("")) };


    /**
     * The null checks run after super(context), so a null argument fails only after the base
     * constructor has finished.
     */
    public SshMsgUserauthBanner(ConnectionContext context, byte[] message, byte[] tag) {
        super(context);
        Assert.notNull(message);
        this.message = message;
        Assert.notNull(tag);
        this.tag = tag;
    }

    public SshMsgUserauthBanner(ConnectionContext context, String message, String tag) {
        this(context,
             StringTools.encode(message,
                                strings[3]),
             StringTools.encode(tag,
                                strings[3]));
    }

    public byte[] getMessage() {
        return message;
    }

    public String getMessageString() {
        return StringTools.decode(message,
                                  strings[3]);
    }

    public byte[] getTag() {
        return tag;
    }

    public String getTagString() {
        return StringTools.decode(tag,
                                  strings[3]);
    }

    @Override
    public String getName() {
        return strings[4];
    }

    @Override
    public String getParametersString() {
        // Both arrays are decoded again on every call, so the text always reflects their current
        // contents.
        return strings[0] + id + strings[2] + getMessageString() + strings[1] + getTagString();
    }


    /**
     * The cast throws ClassCastException if the handler does not implement this class's Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }


    /** Handler interface for SSH_MSG_USERAUTH_BANNER messages */
    public static interface Handler extends EventHandler {

        /**
         * Invoked when a SSH_MSG_USERAUTH_BANNER is received.
         * @param message the message that triggered the event.
         */
        public void handle(SshMsgUserauthBanner message);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();

        // A one-character input gets an extra XOR with 42 here before xorDecode runs; longer or
        // empty input is returned unchanged.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 42);

        return chars;
    }

    /**
     * XORs each char in place with a key chosen by i % 5, so index 7 (7 % 5 == 2) uses 86. The
     * result is interned so that equal strings share one instance.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, to = chars.length; i < to; i++) {
            chars[i] ^= (i % 5) == 3
                    ? 25
                    : ((i % 5) == 2
                    ? 86
                    : ((i % 5) == 0
                    ? 27
                    : ((i % 5) == 1
                    ? 19
                    : 42)));
        }

        return new String(chars).intern();
    }
}
